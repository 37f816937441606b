package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.handlers.StringUtilities;
import biz.calvovia.mqfm.mq.objects.QueueObject;
import biz.calvovia.mqfm.objects.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Holds the settings read from one MQ XML file under Constants.MQ_PATH. A field stays null until
 * readXMLFile finds its element, and a second call keeps earlier values for any element the new
 * file lacks.
 */
public class MQXml extends FMXml
{
	// instance variables
	private String _qMgrName = null;
	private QueueObject _qObject = null;
	private ArrayList<QueueObject> _disListOfQNames = null;
	private String _fileCCDT = null;
	
	// connection and security settings
	private String _hostname = null;
	private String _channelName = null;
	private String _port = null;
	private String _userID = null;
	private String _password = null;
	private String _securityExit = null;
	private String _securityExitPath = null;
	private String _securityExitData = null;
	private String _cipherSuiteName = null;
	private String _distinguishedName = null;
	private String _trustedStore = null;
	private String _trustedStorePasswd = null;
	private String _keyStore = null;
	private String _keyStorePasswd = null;
	private String _ldapServer = null;
	private String _ldapServerPort = null;
	
	public MQXml()
	{
		super();
	}
		
	/**
	 * Read the specified XML config file.
	 * 
	 * @param file - filename
	 * @throws JDOMException
	 * @throws IOException
	 */
	public void readXMLFile(String file) throws JDOMException, IOException
	{
		// The builder is created with validation on, so a file that fails its DTD throws
		// JDOMException before any field is assigned.
		SAXBuilder saxBuilder = new SAXBuilder(true);
					
		// create JDOM tree
		Document jdomDocument = saxBuilder.build(Constants.MQ_PATH + file);
			
		// Get the root element
		Element root = jdomDocument.getRootElement();
		
		Element mqChild = null;
		Element child = null;
		Element configChild = null;
		
		// get the QMgrName
		if ((child = root.getChild(Constants.QMGRNAME_ELEMENT)) != null)
		{
			_qMgrName = child.getTextTrim();
		}
		
		// Get the Distribution List (if exists)
		if ((mqChild = root.getChild(Constants.DISTRIBUTIONLIST_ELEMENT)) != null)
		{
			QueueObject qo = null;
			
			// A DistributionList with no QueueName children still yields an empty list rather than
			// null.
			_disListOfQNames = new ArrayList<QueueObject>();

			for (Iterator i = mqChild.getChildren(Constants.QUEUENAME_ELEMENT).iterator(); i.hasNext();)
			{
				configChild = (Element) i.next();
				qo = new QueueObject();
				qo.qName = configChild.getTextTrim();

				// A missing qmgrname attribute leaves qMgrName null, not empty, so callers must
				// test for null.
				if (configChild.getAttribute(Constants.QMGRNAME_ATTRIBUTE) != null)
					qo.qMgrName = configChild.getAttribute(Constants.QMGRNAME_ATTRIBUTE).getValue().trim();
				else
					qo.qMgrName = null;
				_disListOfQNames.add(qo);
			}
		}		
		else // get the QueueName (if exists)
		{
			// Only reached when there is no DistributionList, so _qObject and _disListOfQNames are
			// never both set by one read.
			if ((mqChild = root.getChild(Constants.QUEUENAME_ELEMENT)) != null)
			{
				_qObject = new QueueObject();
				_qObject.qName = mqChild.getTextTrim();
	
				if (mqChild.getAttribute(Constants.QMGRNAME_ATTRIBUTE) != null)
					_qObject.qMgrName = mqChild.getAttribute(Constants.QMGRNAME_ATTRIBUTE).getValue().trim();
				else 
					_qObject.qMgrName = null;
			}
		}
		
		// get the CCDT File name
		if (root.getChild(Constants.CCDTFILE_ELEMENT) != null)
		{
			// CCDTFile and Hostname/Port/ChannelName are read independently. This class never
			// chooses between them.
			_fileCCDT = root.getChild(Constants.CCDTFILE_ELEMENT).getTextTrim();
		}

		// getting hostname
		if (root.getChild(Constants.HOSTNAME_ELEMENT) != null)
		{
			_hostname = root.getChild(Constants.HOSTNAME_ELEMENT).getTextTrim();
		}

		// getting port
		if (root.getChild(Constants.PORT_ELEMENT) != null)
		{
			_port = root.getChild(Constants.PORT_ELEMENT).getTextTrim();
		}

		// getting channel name
		if (root.getChild(Constants.CHANNELNAME_ELEMENT) != null)
		{
			_channelName = root.getChild(Constants.CHANNELNAME_ELEMENT).getTextTrim();
		}

		// getting user ID
		if (root.getChild(Constants.USERID_ELEMENT) != null)
		{
			_userID = root.getChild(Constants.USERID_ELEMENT).getTextTrim();
		}

		// getting password
		if (root.getChild(Constants.PASSWORD_ELEMENT) != null)
		{
			_password = root.getChild(Constants.PASSWORD_ELEMENT).getTextTrim();
		}

		// getting security exit
		if (root.getChild(Constants.SECURITYEXIT_ELEMENT) != null)
		{
			_securityExit = root.getChild(Constants.SECURITYEXIT_ELEMENT).getTextTrim();
		}
		
		// getting security exit path
		if (root.getChild(Constants.SECURITYEXITPATH_ELEMENT) != null)
		{
			_securityExitPath = root.getChild(Constants.SECURITYEXITPATH_ELEMENT).getTextTrim();
		}

		// getting security exit data
		if (root.getChild(Constants.SECURITYEXITDATA_ELEMENT) != null)
		{
			_securityExitData = root.getChild(Constants.SECURITYEXITDATA_ELEMENT).getTextTrim();
		}

		// getting ciphersuite name
		if (root.getChild(Constants.CIPHERSUITENAME_ELEMENT) != null)
		{
			_cipherSuiteName = root.getChild(Constants.CIPHERSUITENAME_ELEMENT).getTextTrim();
		}

		// getting distinguishedName
		if (root.getChild(Constants.DISTINGUISHEDNAME_ELEMENT) != null)
		{
			_distinguishedName = root.getChild(Constants.DISTINGUISHEDNAME_ELEMENT).getTextTrim();
		}

		// getting trusted store
		if (root.getChild(Constants.TRUSTEDSTORE_ELEMENT) != null)
		{
			_trustedStore = root.getChild(Constants.TRUSTEDSTORE_ELEMENT).getTextTrim();
		}

		// getting trusted store password
		if (root.getChild(Constants.TRUSTEDSTOREPASSWD_ELEMENT) != null)
		{
			_trustedStorePasswd = root.getChild(Constants.TRUSTEDSTOREPASSWD_ELEMENT).getTextTrim();
		}

		// getting key store
		if (root.getChild(Constants.KEYSTORE_ELEMENT) != null)
		{
			_keyStore = root.getChild(Constants.KEYSTORE_ELEMENT).getTextTrim();
		}

		// getting key store password
		if (root.getChild(Constants.KEYSTOREPASSWD_ELEMENT) != null)
		{
			_keyStorePasswd = root.getChild(Constants.KEYSTOREPASSWD_ELEMENT).getTextTrim();
		}

		// getting ldap server address
		if (root.getChild(Constants.LDAPSERVER_ELEMENT) != null)
		{
			_ldapServer = root.getChild(Constants.LDAPSERVER_ELEMENT).getTextTrim();
		}

		// getting ldap server port
		if (root.getChild(Constants.LDAPSERVERPORT_ELEMENT) != null)
		{
			_ldapServerPort = root.getChild(Constants.LDAPSERVERPORT_ELEMENT).getTextTrim();
		}
	}
	
	/**
	 * Get the CCDT Filename
	 * 
	 * @return String - filename
	 */
	public String getCCDTFile()
	{
		return _fileCCDT;
	}

	/**
	 * Get the Queue Manager Name
	 * 
	 * @return String - the QueueManagerName
	 */
	public String getQMgrName()
	{
		return _qMgrName;
	}

	/**
	 * Get the Queue Name
	 * 
	 * @return QueueObject - queue name and optional queue manager name
	 */
	public QueueObject getQueueName()
	{
		// Null when the file has no QueueName element, or when a DistributionList was present.
		return _qObject;
	}

	/**
	 * Get the Distribution List Names
	 * 
	 * @return ArrayList<QueueObject> - Queue objects
	 */
	public ArrayList<QueueObject> getDisListOfQNames()
	{
		// Returns the stored list itself. It is null when the file had no DistributionList.
		return _disListOfQNames;
	}
	
	/**
	 * Get the hostname.
	 * 
	 * @return String - hostname
	 */
	public String getHostname()
	{
		return _hostname;
	}
	
	/**
	 * Get the channel name.
	 * 
	 * @return String - channel name
	 */
	public String getChannelName()
	{
		return _channelName;
	}
	
	/**
	 * Get the port (defaults to 1414).
	 * 
	 * @return int - port
	 */
	public int getPort()
	{
		// Port is kept as text and converted only here, with 1414 passed as the fallback.
		return StringUtilities.stringToInt(_port, 1414);
	}
	
	/**
	 * Get the userID.
	 * 
	 * @return String - userID
	 */
	public String getUserID()
	{
		return _userID;
	}
	
	/**
	 * Get the password.
	 * 
	 * @return String - password
	 */
	public String getPassword()
	{
		return _password;
	}
	
	/**
	 * Get the security exit.
	 * 
	 * @return String - security exit
	 */
	public String getSecurityExit()
	{
		return _securityExit;
	}
	
	/**
	 * Get the security exit path.
	 * 
	 * @return String - security exit path
	 */
	public String getSecurityExitPath()
	{
		return _securityExitPath;
	}
	
	/**
	 * Get the security exit data.
	 * 
	 * @return String - security exit data
	 */
	public String getSecurityExitData()
	{
		return _securityExitData;
	}
	
	/**
	 * Get the ciphersuite name.
	 * 
	 * @return String - ciphersuite name
	 */
	public String getCipherSuiteName()
	{
		return _cipherSuiteName;
	}
	
	/**
	 * Get the distinguishedName.
	 * 
	 * @return String - distinguishedName
	 */
	public String getDistinguishedName()
	{
		return _distinguishedName;
	}
	
	/**
	 * Get the trusted store.
	 * 
	 * @return String - trusted store
	 */
	public String getTrustedStore()
	{
		return _trustedStore;
	}
	
	/**
	 * Get the trusted store password.
	 * 
	 * @return String - trusted store password
	 */
	public String getTrustedStorePasswd()
	{
		return _trustedStorePasswd;
	}
	
	/**
	 * Get the key store.
	 * 
	 * @return String - key store
	 */
	public String getKeyStore()
	{
		return _keyStore;
	}
	
	/**
	 * Get the key store password.
	 * 
	 * @return String - key store password
	 */
	public String getKeyStorePasswd()
	{
		return _keyStorePasswd;
	}
	
	/**
	 * Get the ldap server address.
	 * 
	 * @return String - ldap server address
	 */
	public String getLdapServer()
	{
		return _ldapServer;
	}

	/**
	 * Get the ldap server port (defaults to 389).
	 * 
	 * @return int - ldap server port
	 */
	public int getLdapServerPort()
	{
		// Kept as text like the MQ port, with 389 passed as the fallback.
		return StringUtilities.stringToInt(_ldapServerPort, 389);
	}
}
