/*
 * Sends one plain-text email. It reads SMTP host, port, SSL and auth flags, credentials, subject,
 * body, sender and recipients from the XML file named by the SendEmailObject into an EmailXml. It
 * builds JavaMail session properties from them, connects a Transport and sends the message to the
 * whole to-list. Subject and body go through Tokens.replace twice: first with the action name and
 * MQFM.userProperties, then with MQFM.globalErrorText, so the error text left by an earlier failed
 * action can appear in the mail. Every failure gives rc 8, the transport is closed in finally, and
 * onErrorFail false turns the result into 0.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.objects.SendEmailObject;
import biz.calvovia.mqfm.handlers.Tokens;
import biz.calvovia.mqfm.xml.EmailXml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.jdom.JDOMException;

/**
 * <b>SendEmailAction</b><br/>
 * <br/>
 * SendEmailAction will send an email from one user to one-or-more users.
 * 
 *
 */
public class SendEmailAction extends FMAction 
{
   private SendEmailObject seo;
   /**
    * Replaced on each doWork call; the inner SMTPAuthenticator reads the SMTP credentials from it.
    */
   protected EmailXml      exh;
   
   /**
    * Constructor for SendEmailAction.
    * @param seo SendEmailObject
    */
   public SendEmailAction(SendEmailObject seo) 
   {
      super(seo.actionName);
      this.seo = seo;
   }
   

   /**
    * This method sends an email.
    */
   public int doWork() 
   {
      int               rc = 0;
      
      seo.printValues();
            
      // Declared outside the try so the finally block can close it.
      Transport         tr = null;
      
      exh = new EmailXml();
      try
      {
         // Must run first, because every setting used below comes from this parsed file.
         exh.readXMLFile(seo.xmlFile);
         
         Properties systemProps = new Properties();
         systemProps.put("mail.transport.protocol", "smtp");
         systemProps.put("mail.smtp.host", exh.getSmtpHost());
         systemProps.put("mail.smtp.port", exh.getSmtpPort());
         // With SSL on, STARTTLS is enabled and an SSL socket factory is set. Fallback false stops
         // JavaMail from retrying with a plain socket when the SSL socket cannot be made.
         if (exh.isSsl())
         {
            systemProps.put("mail.smtp.starttls.enable", "true");
            systemProps.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            systemProps.put("mail.smtp.socketFactory.fallback", "false");
         }
         
         Session mailSession;
         // When auth is on, mail.smtp.auth is set and the session gets an authenticator. Otherwise
         // no credentials are supplied.
         if (exh.isAuth())
         {
            systemProps.put("mail.smtp.auth", "true");
            mailSession = Session.getInstance(systemProps, new SMTPAuthenticator());
         }
         else
         {
            mailSession = Session.getInstance(systemProps, null);
         }
                     
         // Picks the smtp transport named in the properties above.
         tr = mailSession.getTransport();
         // connect without arguments takes host and port from the session properties and any
         // credentials from the authenticator.
         tr.connect();  
         MQFM.logger.info("Connected to " + exh.getSmtpHost() + " on port # " + exh.getSmtpPort());
            
         Message simpleMessage = new MimeMessage(mailSession);
         simpleMessage.setSentDate(new Date());
            
         // Populate Email Subject
         String subject = Tokens.replace(seo.actionName, exh.getSubject(), MQFM.userProperties);
         // A null globalErrorText is replaced with an empty buffer, so the second replacement
         // still runs when no earlier action failed.
         subject = Tokens.replace(subject, MQFM.globalErrorText == null ? new StringBuffer("") : new StringBuffer(MQFM.globalErrorText));
         simpleMessage.setSubject(subject);
            
         // Populate Email Body
         String messageText = Tokens.replace(seo.actionName, exh.getMessageText(), MQFM.userProperties);
         messageText = Tokens.replace(messageText, MQFM.globalErrorText == null ? new StringBuffer("") : new StringBuffer(MQFM.globalErrorText));
         simpleMessage.setContent(messageText, "text/plain");

         // Set message From: field
         InternetAddress fromAddress = new InternetAddress(exh.getFromEmailAddress());
         simpleMessage.setFrom(fromAddress);
            
         // Set message To: field
         ArrayList<String> toAddresses = exh.getToAddress();
         // The array is sized to the list, so each address from the XML becomes one To recipient.
         InternetAddress[] allRecipients = new InternetAddress[toAddresses.size()];
         for (int i=0; i<toAddresses.size(); i++)
         {
            allRecipients[i] = new InternetAddress(toAddresses.get(i));
         }
         simpleMessage.setRecipients(Message.RecipientType.TO, allRecipients);

         // Send the message to the SMTP Server
         tr.sendMessage(simpleMessage, simpleMessage.getRecipients(Message.RecipientType.TO));

         // Counted only after sendMessage returns, so a failed send leaves msgCount unchanged.
         seo.msgCount++;
         MQFM.logger.info("Sent email to " + exh.getToAddress().toString());
      }
      catch (NoSuchProviderException nspe)
      {
         MQFM.logger.fatal("NoSuchProviderException: " + nspe.getLocalizedMessage());
         
         if (nspe.getCause() != null)
         {
            MQFM.logger.fatal(nspe.getCause().toString());
         }
         rc = 8;
      } 
      catch(MessagingException me)
      {
         MQFM.logger.fatal("MessagingException: " + me.getLocalizedMessage());
         
         if (me.getCause() != null)
         {
            MQFM.logger.fatal(me.getCause().toString());
         }
         rc = 8;
      }
      catch (JDOMException jde)
      {
         MQFM.logger.fatal("JDOMException: " + jde.getLocalizedMessage());
         
         MQFM.globalErrorText = jde.getLocalizedMessage();
         rc = 8;
      }
      catch (IOException ioe)
      {
         MQFM.logger.fatal("IOException: " + ioe.getLocalizedMessage());
         
         MQFM.globalErrorText = ioe.getLocalizedMessage();
         rc = 8;
      } 
      finally
      {
         // A failure while closing also sets rc 8, even when the message was already sent.
         try
         {
            if (tr != null)
            {
               tr.close();
            }
         }
         catch (MessagingException me)
         {
            MQFM.logger.fatal("MessagingException: " + me.getLocalizedMessage());
            
            if (me.getCause() != null)
            {
               MQFM.logger.fatal(me.getCause().toString());
            }
            rc = 8;
         }
         // Logged even when no connection was ever made.
         MQFM.logger.info("Disconnected.");
      }
      if (!seo.onErrorFail)
      {
         rc = 0;
      } 
      return rc;
   }

   
   /**
    * Non-static, so it can reach the exh of the enclosing action.
    */
   private class SMTPAuthenticator extends Authenticator 
   {
      /**
       * JavaMail calls this when the server asks for credentials.
       */
      public PasswordAuthentication getPasswordAuthentication() 
      {
         return new PasswordAuthentication(exh.getSmtpUserID(), exh.getSmtpPassword());
      }
   }
}
