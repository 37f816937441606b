/*
 * Collects fixed values shared across the program: directories under the JVM's current directory,
 * the version string, run modes and formats, alert codes, message type codes, and XML element and
 * attribute names. Every member is a static final, and the private constructor keeps the class
 * from being instantiated. Element names are capitalized and attribute names are lower case, so
 * several pairs differ only by case and must be compared case-sensitively.
 */
package biz.calvovia.mqfm.objects;

import java.io.File;

public class Constants 
{
	public static final String VERSION = "4.1.8";
	
	private Constants()
	{
	}

	/**
	 * Each path is resolved once, when the class is first loaded, from user.dir. Each ends with a
	 * separator, so a file name can be appended directly: with user.dir /opt/app on Unix,
	 * HOME_PATH is /opt/app/data/. Changing user.dir afterwards does not change these values.
	 */
	public static final String HOME_PATH 						= System.getProperty("user.dir") + File.separator + "data" + File.separator;
	public static final String ARCHIVE_PATH 					= System.getProperty("user.dir") + File.separator + "archive" + File.separator;
	public static final String EMAIL_PATH 						= System.getProperty("user.dir") + File.separator + "email" + File.separator;
	public static final String JOBS_PATH 						= System.getProperty("user.dir") + File.separator + "jobs" + File.separator;
	public static final String MQ_PATH 							= System.getProperty("user.dir") + File.separator + "mq" + File.separator;
	public static final String SCHEDULE_PATH 					= System.getProperty("user.dir") + File.separator + "schedule" + File.separator;
	public static final String WATCH_PATH 						= System.getProperty("user.dir") + File.separator + "watch" + File.separator;
	
	/**
	 * Includes the leading dot, so it is appended to a base name as is.
	 */
	public static final String XML_SUFFIX 						= ".xml";

	public static final String LOG4J_APPENDER_MQFM 				= "mqfm";
	
	public static final String SERVICE_FILE_NAME 				= "service.properties";

	/**
	 * Stored in upper case, unlike the mixed-case PutQuit element name below, so String.equals
	 * matches only this exact casing.
	 */
	public static final String QUIT_MSG 						= "QUIT";
	public static final int MAX_GROUP_MSG_SIZE					= 4190000;
	
	/**
	 * The dollar sign and braces are part of the literal value. A regex-based replacement such as
	 * String.replaceAll would treat them as special characters unless they are quoted.
	 */
	public static final String HOSTNAME_TOKEN 					= "${HOSTNAME}";
	public static final String IPADDRESS_TOKEN 					= "${IPADDRESS}";
	
	/**
	 * The two lengths differ by 48, so a length check can tell a version 1 structure from a
	 * version 2 one.
	 */
	public static final int MQTMC_V1_LENGTH						= 684;
	public static final int MQTMC_V2_LENGTH						= 732;

	/**
	 * Run-mode codes are single upper-case letters, and the four are distinct from one another.
	 */
	public static final char ONE_PASS 							= 'S';
	public static final char RUN_UNTIL_EMPTY 					= 'E';
	public static final char TRIGGERED							= 'T';
	public static final char DAEMON								= 'D';
	
	/**
	 * FORMAT_STRING reuses 'S', the same char as ONE_PASS, so the char alone does not say which
	 * constant is meant; it has to be read from the setting it belongs to.
	 */
	public static final char FORMAT_STRING 						= 'S';
	public static final char FORMAT_ZIP 						= 'Z';
	
	/**
	 * Alert codes run from 1 to 13 with no gaps or repeats; 0 is not among them.
	 */
	public static final int ALERT_SUCCESS 						= 1;
	public static final int ALERT_INFO 							= 2;
	public static final int ALERT_DEBUG 						= 3;
	public static final int ALERT_ERROR 						= 4;
	public static final int ALERT_FATAL 						= 5;
	public static final int ALERT_INVALID_PARAMETERS 			= 6;
	public static final int ALERT_UKNOWN_ACTION 				= 7;
	public static final int ALERT_JDOM 							= 8;
	public static final int ALERT_IO 							= 9;
	public static final int ALERT_UNSATISFIED_LINK				= 10;
	public static final int ALERT_MQ 							= 11;
	public static final int ALERT_STARTING						= 12;
	public static final int ALERT_TERMINATING					= 13;

	/**
	 * The message type codes share the high part 0x0011 and differ in the low bits. MQFM_ZIP_MSG
	 * adds 0x1 and MQFM_ENCRYPT_MSG adds 0x8, so MQFM_ZIP_ENCRYPT_MSG (0x00110009) is MQFM_MSG
	 * with both bits set. MQFM_START_JOB and MQFM_XML_EMBEDDED_MSG use 0x2 and 0x4.
	 */
	public static final int MQFM_MSG 							= 0x00110000;		/* 1114112 */
	public static final int MQFM_ZIP_MSG 						= 0x00110001;		/* 1114113 */
	public static final int MQFM_START_JOB 						= 0x00110002;		/* 1114114 */
	public static final int MQFM_XML_EMBEDDED_MSG 				= 0x00110004;		/* 1114116 */
	public static final int MQFM_ENCRYPT_MSG 					= 0x00110008;		/* 1114120 */
	public static final int MQFM_ZIP_ENCRYPT_MSG 				= 0x00110009;		/* 1114121 */
	
	/**
	 * The prolog declares ISO-8859-1 and a DOCTYPE root of MQFM_Msg, which matches
	 * MQFM_MSG_ELEMENT below, so the two must change together.
	 */
	public static final String XML_PROLOG 						= "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><!DOCTYPE MQFM_Msg>";
	public static final String MQFM_MSG_ELEMENT 				= "MQFM_Msg";
	
	/**
	 * Element names from here on are capitalized; the attribute names further down are all lower
	 * case.
	 */
	public static final String GLOBAL_ELEMENT 					= "Global";
	public static final String ACTIONS_ELEMENT 					= "Actions";
	
	public static final String SEND_ELEMENT 					= "Send";
	public static final String WATCH_ELEMENT 					= "Watch";
	public static final String RECEIVE_ELEMENT 					= "Receive";
	public static final String PUTQUIT_ELEMENT 					= "PutQuit";

	public static final String EXECUTE_ELEMENT 					= "Execute";
	public static final String IF_ELEMENT 						= "If";
	public static final String ELSE_ELEMENT 					= "Else";
	public static final String LAUNCH_ELEMENT 					= "Launch";
	public static final String SCHEDULE_ELEMENT 				= "Schedule";
	public static final String SEND_EMAIL_ELEMENT 				= "SendEmail";
	public static final String SLEEP_ELEMENT 					= "Sleep";

	public static final String APPEND_ELEMENT 					= "Append";
	public static final String COPY_ELEMENT 					= "Copy";
	public static final String DECRYPT_FILE_ELEMENT 			= "DecryptFile";
	/**
	 * DELETE_ELEMENT and DELETE_ATTRIBUTE, APPEND_ELEMENT and APPEND_ATTRIBUTE, and FILE_ELEMENT
	 * and FILE_ATTRIBUTE differ only in the case of their first letter.
	 */
	public static final String DELETE_ELEMENT 					= "Delete";
	public static final String ENCRYPT_FILE_ELEMENT 			= "EncryptFile";
	public static final String MERGE_ELEMENT 					= "Merge";
	public static final String MERGE_SORT_ELEMENT 				= "MergeSort";
	public static final String MOVE_ELEMENT 					= "Move";
	public static final String RENAME_ELEMENT 					= "Rename";
	public static final String REPLACE_TEXT_ELEMENT 			= "ReplaceText";
	public static final String SORT_ELEMENT 					= "Sort";
	public static final String TAR_ELEMENT 						= "Tar";
	public static final String TOUCH_ELEMENT 					= "Touch";
	public static final String UNTAR_ELEMENT 					= "UnTar";
	public static final String UNZIP_ELEMENT 					= "UnZip";
	public static final String ZIP_ELEMENT 						= "Zip";

	/**
	 * The names below include the tags named in MQObject.checkQM's error messages: QMgrName,
	 * QueueName, Hostname, ChannelName and UserID.
	 */
	public static final String MQ_ELEMENT 						= "MQ";
	public static final String MQFILE_ELEMENT 					= "MQFile";
	public static final String CCDTFILE_ELEMENT 				= "CCDTFile";
	public static final String CORREL_ID_ELEMENT 				= "CorrelId";
	/**
	 * QMGRNAME_ATTRIBUTE further down holds the same word in lower case, qmgrname, so the element
	 * form and the attribute form are separate strings.
	 */
	public static final String QMGRNAME_ELEMENT 				= "QMgrName";
	public static final String QUEUENAME_ELEMENT 				= "QueueName";
	public static final String DISTRIBUTIONLIST_ELEMENT			= "DistributionList";
	public static final String HOSTNAME_ELEMENT 				= "Hostname";
	public static final String PORT_ELEMENT 					= "Port";
	public static final String CHANNELNAME_ELEMENT 				= "ChannelName";
	public static final String USERID_ELEMENT 					= "UserID";
	public static final String PASSWORD_ELEMENT 				= "Password";
	public static final String SECURITYEXIT_ELEMENT 			= "SecurityExit";
	public static final String SECURITYEXITPATH_ELEMENT 		= "SecurityExitPath";
	public static final String SECURITYEXITDATA_ELEMENT 		= "SecurityExitData";
	public static final String CIPHERSUITENAME_ELEMENT 			= "CipherSuiteName";
	public static final String DISTINGUISHEDNAME_ELEMENT 		= "DistinguishedName";
	public static final String TRUSTEDSTORE_ELEMENT 			= "TrustedStore";
	public static final String TRUSTEDSTOREPASSWD_ELEMENT 		= "TrustedStorePasswd";
	public static final String KEYSTORE_ELEMENT 				= "KeyStore";
	public static final String KEYSTOREPASSWD_ELEMENT 			= "KeyStorePasswd";
	/**
	 * LDAPServer and LDAPServerPort capitalize all of LDAP, unlike MQObject's ldapServer field, so
	 * the text must be matched exactly as spelled here.
	 */
	public static final String LDAPSERVER_ELEMENT 				= "LDAPServer";
	public static final String LDAPSERVERPORT_ELEMENT 			= "LDAPServerPort";

	public static final String PROPERTY_ELEMENT 				= "Property";

	public static final String LOGFILE_ELEMENT 					= "LogFile";

	public static final String ON_ERROR_ELEMENT 				= "OnError";
	public static final String WATCH_SEND_ELEMENT 				= "WatchSend";
	public static final String FILE_ELEMENT 					= "File";
	public static final String WATCHFILE_ELEMENT 				= "WatchFile";
	/**
	 * BackOutQName capitalizes the O of Out, unlike the single word backout.
	 */
	public static final String BACKOUTQNAME_ELEMENT 			= "BackOutQName";
	public static final String STATUSQNAME_ELEMENT 				= "StatusQName";
	
	public static final String ARCHIVE_ELEMENT 					= "Archive";
	public static final String REMOTE_ELEMENT 					= "Remote";
	public static final String DIRECTORY_ELEMENT 				= "Directory";
	public static final String DEFAULT_ELEMENT 					= "Default";
	public static final String FILENAME_ELEMENT 				= "FileName";

	public static final String JOB_ELEMENT 						= "Job";
	public static final String COMMAND_ELEMENT 					= "Command";
	public static final String PARM_ELEMENT 					= "Parm";

	/**
	 * The SMTP settings carry a Smtp prefix, while the subject and message text names have no
	 * prefix.
	 */
	public static final String SMTP_HOST_ELEMENT 				= "SmtpHost";
	public static final String SMTP_PORT_ELEMENT 				= "SmtpPort";
	public static final String SMTP_USERID_ELEMENT 				= "SmtpUserID";
	public static final String SMTP_PASSWORD_ELEMENT 			= "SmtpPassword";
	public static final String FROM_EMAIL_ELEMENT 				= "FromEmailAddress";
	public static final String TO_EMAIL_ELEMENT 				= "ToEmailAddress";
	public static final String EMAIL_SUBJECT_ELEMENT 			= "Subject";
	public static final String EMAIL_MSG_TEXT_ELEMENT 			= "MessageText";

	public static final String POLL_INTERVAL_ELEMENT 			= "PollInterval";
	public static final String EXTENSION_ELEMENT 				= "Extension";

	public static final String MINUTE_ELEMENT 					= "Minute";
	public static final String HOUR_ELEMENT 					= "Hour";
	public static final String DAYOFMONTH_ELEMENT 				= "DayOfMonth";
	public static final String MONTH_ELEMENT 					= "Month";
	public static final String DAYOFWEEK_ELEMENT 				= "DayOfWeek";
	public static final String YEAR_ELEMENT 					= "Year";

	public static final String FIND_ELEMENT 					= "Find";
	public static final String REPLACE_ELEMENT 					= "Replace";
	
	/**
	 * Attribute names run their words together in lower case, such as onerrorfail and
	 * usefilelocking. USE_FILE_LOCKING and SEND_ON_STARTUP hold attribute-style values even though
	 * they lack the _ATTRIBUTE suffix.
	 */
	public static final String ON_ERROR_FAIL_ATTRIBUTE 		= "onerrorfail";
	public static final String USE_FILE_LOCKING					= "usefilelocking";
	public static final String DELETE_ATTRIBUTE 				= "delete";
	public static final String FORMAT_ATTRIBUTE 				= "format";
	public static final String GETWITHCONVERT_ATTRIBUTE			= "getwithconvert";
	public static final String RUN_ATTRIBUTE 					= "run";
	public static final String OVERRIDE_ATTRIBUTE 				= "override";
	public static final String TO_DIR_ATTRIBUTE 				= "todir";
	public static final String TO_FILE_ATTRIBUTE 				= "tofile";
	public static final String FILE_ATTRIBUTE 					= "file";
	public static final String XML_FILE_ATTRIBUTE				= "xmlfile";
	public static final String DIR_ATTRIBUTE 					= "dir";
	public static final String NAME_ATTRIBUTE 					= "name";
	public static final String VALUE_ATTRIBUTE 					= "value";
	public static final String WAIT_ATTRIBUTE 					= "wait";

	public static final String TYPE_ATTRIBUTE 					= "type";
	public static final String PRIORITY_ATTRIBUTE 				= "priority";
	public static final String PERSISTENCE_ATTRIBUTE 			= "persistence";
	public static final String SEND_ON_STARTUP 					= "sendonstartup";

	public static final String COLUMN_ATTRIBUTE 				= "column";
	public static final String ORDER_ATTRIBUTE 					= "order";
	public static final String ROWS_ATTRIBUTE 					= "rows";
	
	public static final String COLUMNS_ATTRIBUTE 				= "columns";
	
	public static final String SSL_ATTRIBUTE 					= "ssl";
	public static final String AUTHENTICATION_ATTRIBUTE 		= "authentication";
	public static final String KEY_SIZE_ATTRIBUTE 				= "keysize";
	public static final String PASS_PHRASE_ATTRIBUTE 			= "passphrase";

	/**
	 * The four duration units from hours down to milliseconds are separate attribute names.
	 */
	public static final String HOURS_ATTRIBUTE 					= "hours";
	public static final String MINUTES_ATTRIBUTE 				= "minutes";
	public static final String SECONDS_ATTRIBUTE 				= "seconds";
	public static final String MILLISECONDS_ATTRIBUTE 			= "milliseconds";

	public static final String LABEL_ATTRIBUTE 					= "label";
	public static final String LABEL_NAME_ATTRIBUTE 			= "labelname";
	public static final String ACTION_NAME_ATTRIBUTE 			= "actionname";
	public static final String FIELD_NAME_ATTRIBUTE 			= "fieldname";
	public static final String OPERATOR_ATTRIBUTE 				= "operator";
	public static final String EXIT_RC_ATTRIBUTE 				= "exitrc";
	public static final String QMGRNAME_ATTRIBUTE 				= "qmgrname";
	


	/**
	 * APPEND_ATTRIBUTE is append in lower case, distinct from APPEND_ELEMENT's Append above.
	 */
	public static final String APPEND_ATTRIBUTE 				= "append";
	public static final String CREATE_DIR_ATTRIBUTE 			= "createdir";
}
