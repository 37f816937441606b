/*
 * Gathers the settings needed to reach one queue manager: its name, a target queue or a
 * distribution list, client channel details with user, exit, TLS and LDAP options, or a CCDT path.
 * The constructor stores the values the caller already knows. checkQM can then fill in the rest
 * from an XML file through MQXml, and it rejects inconsistent combinations with
 * IllegalArgumentException. DumpUserParms logs the result with passwords masked. It reads qObject
 * whenever no distribution list is set, so it relies on checkQM having run and passed first.
 */
package biz.calvovia.mqfm.mq.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.xml.MQXml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jdom.JDOMException;

/**
 * All fields are public and mutable. The client fields start as null and the ports as -1 until
 * checkQM copies them from XML or a caller sets them directly.
 */
public class MQObject 
{
	public String 		qMgrName 				= null; 
	public QueueObject 	qObject 				= null;
	/**
	 * When this list is non-null it replaces qObject as the destination, both in validation and in
	 * DumpUserParms.
	 */
	public ArrayList<QueueObject> 	disListOfQNames			= null;
	
	public String 		hostname 				= null;
	public String 		channelName 			= null;
	public int 			port 					= -1;
	public String 		userID 					= null;
	public String 		password 				= null;
	public String 		securityExit 			= null;
	public String 		securityExitPath 		= null;
	public String 		securityExitData 		= null;
	public String 		cipherSuiteName 		= null;
	public String 		distinguishedName 		= null;
	public String 		trustedStore 			= null;
	public String 		trustedStorePasswd 		= null;
	public String 		keyStore 				= null;
	public String 		keyStorePasswd 			= null;
	public String 		ldapServer 				= null;
	public int 			ldapServerPort	 		= -1;
	
	/**
	 * Path to a client channel definition table; checkQM rejects it when hostname or channelName
	 * is also set.
	 */
	public String 		CCDTFile 				= null;
	public String 		mqXmlFile 				= null;

	/**
	 * Any argument may be null. checkQM takes the name, the queue and the CCDT path from the XML
	 * file only where they are still null.
	 */
	public MQObject(String qMgrName, QueueObject qObject, String mqXmlFile, String ccdtFile)
	{
		this.qMgrName = qMgrName;
		this.qObject = qObject;
		this.mqXmlFile = mqXmlFile;
		CCDTFile = ccdtFile;
	}
	
	public void checkQM() throws IOException, JDOMException 
	{
		// Without an XML file, validation runs on the constructor arguments plus whatever was
		// assigned to the public fields directly.
		if (this.mqXmlFile != null)
		{
			MQXml mxml = new MQXml();
			
			mxml.readXMLFile(this.mqXmlFile);
			
			// Constructor values win over the XML here: qMgrName, qObject and CCDTFile are taken
			// from the file only when they are still null.
			if (mxml.getQMgrName() != null && this.qMgrName == null)
			{
				this.qMgrName = mxml.getQMgrName();
			}
			if (mxml.getQueueName() != null && this.qObject == null)
			{
				this.qObject = mxml.getQueueName();
			}
			if (mxml.getCCDTFile() != null && this.CCDTFile == null)
			{
				this.CCDTFile = mxml.getCCDTFile();
			}

			// Unlike the three fields above, the list and every connection field below are
			// overwritten unconditionally. A setting absent from the XML therefore replaces any
			// earlier value with whatever MQXml returns for it.
			this.disListOfQNames = mxml.getDisListOfQNames();
			
			this.hostname 					= mxml.getHostname();
			this.channelName 				= mxml.getChannelName();
			this.port 						= mxml.getPort();
			this.userID 					= mxml.getUserID();
			this.password 					= mxml.getPassword();
			this.securityExit 				= mxml.getSecurityExit();
			this.securityExitPath 			= mxml.getSecurityExitPath();
			this.securityExitData 			= mxml.getSecurityExitData();
			this.cipherSuiteName 			= mxml.getCipherSuiteName();
			this.distinguishedName 			= mxml.getDistinguishedName();
			this.trustedStore 				= mxml.getTrustedStore();
			this.trustedStorePasswd 		= mxml.getTrustedStorePasswd();
			this.keyStore 					= mxml.getKeyStore();
			this.keyStorePasswd 			= mxml.getKeyStorePasswd();
			this.ldapServer 				= mxml.getLdapServer();
			this.ldapServerPort				= mxml.getLdapServerPort();
		}
		
		// Null and empty names fail the same way, and the message names the XML tag even when the
		// name came from the constructor.
		if ("".equals(this.qMgrName) || this.qMgrName == null)
		{
			throw new IllegalArgumentException("Missing a required XML tag: QMgrName within MQ");
		}
		
		// A distribution list, even an empty one, satisfies both this check and the next.
		if (this.qObject == null && this.disListOfQNames == null)
		{
			throw new IllegalArgumentException("Missing value. Specify either a queue name or a distribution list.");
		}
		
		// Catches a queue object whose name is the empty string when no list is given; a qObject
		// with a null qName passes this check.
		if ((this.qObject == null || "".equals(this.qObject.qName)) && this.disListOfQNames == null)
		{
			throw new IllegalArgumentException("Missing a required XML tag: QueueName within MQ");
		}
		
		// A user ID alone is allowed; only a password without a user ID fails.
		if (this.userID == null && this.password != null)
		{
			throw new IllegalArgumentException("Cannot have a Password without a UserID: UserID within MQ");
		}
		
		// With neither hostname nor channel set, the connection goes through the CCDT. A named
		// CCDT file must exist on disk, but a null CCDTFile is not rejected here.
		if (this.hostname == null && this.channelName == null)
		{
			if (this.CCDTFile != null && (new File(this.CCDTFile).exists() == false))
			{
				throw new IllegalArgumentException("Error: The CCDT file does not exists : " + this.CCDTFile);						
			}
		}
		else
		{
			// Setting either hostname or channel requires both and forbids a CCDT. For example,
			// hostname set with channel null fails at the channel check. The port is not
			// validated.
			if (this.hostname == null)
			{
				throw new IllegalArgumentException("Missing the XML tag: Hostname within MQFM_MQ.");
			}
			if (this.channelName == null)
			{
				throw new IllegalArgumentException("Missing the XML tag: ChannelName within MQFM_MQ.");
			}	
			if (this.CCDTFile != null)
			{
				throw new IllegalArgumentException("The user cannot specify both channelname/hostname/port and CCDTFile.  Please specify only one method of connecting to the remote queue manager.");
			}
		}
	}
	
	public void DumpUserParms()
	{
		MQFM.logger.info("     Queue Manager Name   = " + this.qMgrName);
		
		// The list takes priority over qObject when both are set.
		if (this.disListOfQNames != null)
		{
			StringBuffer sb = new StringBuffer();
			
			// Entries are joined with ", ", and a remote queue manager is shown before its queue.
			// For example, Q1 on QM2 followed by a plain Q2 logs as "QM2 / Q1, Q2".
			for (int i=0; i<this.disListOfQNames.size(); i++)
			{
				if (i != 0)
				{
					sb.append(", ");
				}
				
				QueueObject q = this.disListOfQNames.get(i);
				if (q.qMgrName != null)
				{
					sb.append(q.qMgrName + " / " + q.qName);
				}
				else
				{
					sb.append(q.qName);
				}
			}			
			MQFM.logger.info("     Distribution List    = " + sb.toString());			
		}
		else
		{
			MQFM.logger.info("     Queue Name           = " + this.qObject.qName);
			if (this.qObject.qMgrName != null)
			{
				MQFM.logger.info("     Remote QMgr Name     = " + this.qObject.qMgrName);
			}	
		}

		// The client block is chosen by channelName alone; after checkQM passes, hostname is
		// always set whenever channelName is.
		if (this.channelName != null)
		{
			MQFM.logger.info("     Channel Name         = " + this.channelName);
			MQFM.logger.info("     Hostname             = " + this.hostname);
			MQFM.logger.info("     Port Number          = " + this.port);
			
			if (this.userID != null)
			{
				MQFM.logger.info("     UserID               = " + this.userID);
			}		
			if (this.password != null)
			{
				MQFM.logger.info("     Password             = *****");
			}		
			if (this.securityExit != null)
			{
				MQFM.logger.info("     SecurityExit         = " + this.securityExit);
			}
			if (this.securityExitPath != null)
			{
				MQFM.logger.info("     SecurityExitPath     = " + this.securityExitPath);
			}
			if (this.securityExitData != null)
			{
				MQFM.logger.info("     SecurityExitData     = " + this.securityExitData);
			}
			
			if (this.cipherSuiteName != null)
			{
				MQFM.logger.info("     Cipher Suite Name    = " + this.cipherSuiteName);
			}
			
			if (this.distinguishedName != null)
			{
				MQFM.logger.info("     Distinguished Name   = " + this.distinguishedName);
			}
			
			if (this.trustedStore != null)
			{
				MQFM.logger.info("     Trusted Store        = " + this.trustedStore);
			}
			
			if (this.trustedStorePasswd != null)
			{
				MQFM.logger.info("     Trusted StorePasswd  = *****");
			}
			
			if (this.keyStore != null)
			{
				MQFM.logger.info("     Key Store            = " + this.keyStore);
			}
			
			if (this.keyStorePasswd != null)
			{
				MQFM.logger.info("     Key Store Passwd     = *****");
			}
			
			if (this.ldapServer != null)
			{
				MQFM.logger.info("     LDAP Server          = " + this.ldapServer);
				MQFM.logger.info("     LDAP ServerPort      = " + this.ldapServerPort);
			}
			
			// The JVM-wide javax.net.ssl system properties are logged alongside the fields, with
			// their passwords masked the same way.
			if (System.getProperty("javax.net.ssl.trustStore") != null)
			{
				MQFM.logger.info("     javax.net.ssl.trustStore = " + System.getProperty("javax.net.ssl.trustStore"));
			}
			
			if (System.getProperty("javax.net.ssl.trustStorePassword") != null)
			{
				MQFM.logger.info("     javax.net.ssl.trustStorePassword = *****");
			}
			
			if (System.getProperty("javax.net.ssl.keyStore") != null)
			{
				MQFM.logger.info("     javax.net.ssl.keyStore = " + System.getProperty("javax.net.ssl.keyStore"));
			}
			
			if (System.getProperty("javax.net.ssl.keyStorePassword") != null)
			{
				MQFM.logger.info("     javax.net.ssl.keyStorePassword = *****");
			}
		}
		else if (this.CCDTFile != null)
		{
			// Reached only when channelName is null; with neither a channel nor a CCDT, no
			// connection details are logged.
			MQFM.logger.info("     CCDT                 = " + this.CCDTFile);
			if (this.userID != null)
			{
				MQFM.logger.info("     UserID               = " + this.userID);
			}		
			if (this.password != null)
			{
				MQFM.logger.info("     Password             = *****");
			}
		}
	}
}
