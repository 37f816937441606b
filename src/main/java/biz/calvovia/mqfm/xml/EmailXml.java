/*
 * Parses an email settings file from the email directory with a validating parser, stores the SMTP
 * server, login, sender, recipients, subject and text, logs them, and rejects the file when a
 * required value is absent. readXMLFile must run before the getters, which otherwise return the
 * field defaults: null, port "25" and false flags. The recipient string is split on commas only
 * when getToAddress is called.
 */
package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.objects.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 
 * The EmailXml class is responsible for accessing, manipulating,
 * maintaining, and providing this data through get methods for
 * the sending of email.
 * 
 * 
 */
public class EmailXml extends FMXml 
{
	private String   _smtpHost          = null;
	/**
	 * Default used when the file has no port element; it is kept as text, not as a number.
	 */
	private String   _smtpPort          = "25";
	private String   _smtpUserID        = null;
	private String   _smtpPassword      = null;
	private String   _fromEmailAddress  = null;
	private String   _toEmailAddress    = null;
	private String   _subject           = null;
	private String   _messageText       = null;
	/**
	 * Both flags stay false unless the host element carries the matching attribute.
	 */
	private boolean  _ssl               = false;
	private boolean  _auth              = false;
	
	/**
	 * Constructor
	 */
	public EmailXml() 
	{
		super();
	}
	
	/**
	 * Method to read the XML email file.
	 * 
	 * @param xmlFile The XML email file
	 * 
	 * @throws JDOMException Thrown by XML Parser
	 * @throws IOException Thrown by XML Parser
	 */
	@Override
	public void readXMLFile(String xmlFile) throws JDOMException, IOException 
	{
		// Passing true turns on validation, so the document must be valid against its DTD or build
		// throws.
		SAXBuilder sb = new SAXBuilder(true);
		Document doc = sb.build(Constants.EMAIL_PATH + xmlFile);
		Element root = doc.getRootElement();
		Element element = root.getChild(Constants.SMTP_HOST_ELEMENT);
		if (element != null)
		{
			_smtpHost = element.getTextTrim();
			// Only the first character of the trimmed attribute counts: "Yes" or "y" sets the
			// flag, and anything else, such as "N" or "false", clears it.
			if (element.getAttribute(Constants.SSL_ATTRIBUTE) != null)
			{
				String temp = element.getAttribute(Constants.SSL_ATTRIBUTE).getValue().trim();
				char ssl_flag = temp.charAt(0);
				if (ssl_flag == 'Y' ||
					ssl_flag == 'y')
				{
					_ssl = true;
				}
				else
				{
					_ssl = false;
				}
			}
			if (element.getAttribute(Constants.AUTHENTICATION_ATTRIBUTE) != null)
			{
				String temp = element.getAttribute(Constants.AUTHENTICATION_ATTRIBUTE).getValue().trim();
				char auth_flag = temp.charAt(0);
				if (auth_flag == 'Y' ||
					auth_flag == 'y')
				{
					_auth = true;
				}
				else
				{
					_auth = false;
				}
			}
		}
		// A missing optional element leaves the field at its default, so an absent port keeps
		// "25"; an element that is present but empty stores an empty string.
		element = root.getChild(Constants.SMTP_PORT_ELEMENT);
		if (element != null)
		{
			_smtpPort = element.getTextTrim();
		}
		element = root.getChild(Constants.SMTP_USERID_ELEMENT);
		if (element != null)
		{
			_smtpUserID = element.getTextTrim();
		}
		element = root.getChild(Constants.SMTP_PASSWORD_ELEMENT);
		if (element != null)
		{
			_smtpPassword = element.getTextTrim();
		}
		element = root.getChild(Constants.FROM_EMAIL_ELEMENT);
		if (element != null)
		{
			_fromEmailAddress = element.getTextTrim();
		}
		element = root.getChild(Constants.TO_EMAIL_ELEMENT);
		if (element != null)
		{
			_toEmailAddress = element.getTextTrim();
		}
		element = root.getChild(Constants.EMAIL_SUBJECT_ELEMENT);
		if (element != null)
		{
			_subject = element.getTextTrim();
		}
		element = root.getChild(Constants.EMAIL_MSG_TEXT_ELEMENT);
		if (element != null)
		{
			_messageText = element.getTextTrim();
		}

		MQFM.logger.info("Values used for this email");
		MQFM.logger.info("     SMTP Host            = " + _smtpHost);	
		MQFM.logger.info("     SMTP Port            = " + _smtpPort);	
		MQFM.logger.info("     SMTP SSL             = " + (_ssl ? "Y" : "N"));	
		MQFM.logger.info("     SMTP Authentication  = " + (_auth ? "Y" : "N"));	
		MQFM.logger.info("     SMTP UserID          = " + _smtpUserID);	
		// Only the password length is logged; when no password was given, the null itself is
		// printed.
		if (_smtpPassword == null)
		{
			MQFM.logger.info("     SMTP Password Length = " + _smtpPassword);	
		}
		else
		{
			MQFM.logger.info("     SMTP Password Length = " + Integer.valueOf(_smtpPassword.length()));	
		}
		MQFM.logger.info("     From Email Address   = " + _fromEmailAddress);	
		MQFM.logger.info("     To Email Address     = " + _toEmailAddress);	
		MQFM.logger.info("     Subject              = " + _subject);	
		MQFM.logger.info("     Message Text         = " + _messageText);	
		
		// These checks run after the logging, so the values are visible even when the file is
		// rejected. They test only for null, so an element that is present with empty text passes.
		if (_smtpHost == null)
		{
			throw new JDOMException("Error: The SMTP host name cannot be blank.");
		}
		// The UserID and password are required only when authentication is on.
		if (_auth)
		{
			if (_smtpUserID == null)
			{
				throw new JDOMException("Error: The SMTP UserID cannot be blank.");
			}
			if (_smtpPassword == null)
			{
				throw new JDOMException("Error: The SMTP Password cannot be blank.");
			}
		}
		if (_fromEmailAddress == null)
		{
			throw new JDOMException("Error:  The From Email Address cannot be blank.");
		}
		if (_toEmailAddress == null)
		{
			throw new JDOMException("Error:  The To Email Address cannot be blank.");
		}
		if (_subject == null)
		{
			throw new JDOMException("Error:  The email Subject cannot be blank.");
		}
		if (_messageText == null)
		{
			throw new JDOMException("Error:  The email Message Text cannot be blank.");
		}		
	}

	public String getSmtpHost() {
		return _smtpHost;
	}

	public String getSmtpPort() {
		return _smtpPort;
	}

	public String getSmtpUserID() {
		return _smtpUserID;
	}

	public String getSmtpPassword() {
		return _smtpPassword;
	}

	public String getFromEmailAddress() {
		return _fromEmailAddress;
	}

	/**
	 * Splits the comma-separated list and trims each part, so "one, two" gives [one, two]. A null
	 * field gives an empty list, and StringTokenizer skips the empty tokens between consecutive
	 * commas.
	 */
	public ArrayList<String> getToAddress() {
		ArrayList<String> list = new ArrayList<String>();
		if (_toEmailAddress != null)
		{
			StringTokenizer st = new StringTokenizer(_toEmailAddress, ",");
			while (st.hasMoreTokens())
			{
				String temp = st.nextToken();
				list.add(temp.trim());
			}
		}
		return list;
	}

	public String getSubject() {
		return _subject;
	}

	public String getMessageText() {
		return _messageText;
	}

	public boolean isSsl() {
		return _ssl;
	}

	public boolean isAuth() {
		return _auth;
	}	
}
