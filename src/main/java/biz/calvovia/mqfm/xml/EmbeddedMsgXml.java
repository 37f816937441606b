package biz.calvovia.mqfm.xml;

import biz.calvovia.mqfm.objects.Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 
 * The EmbeddedMsgXml class reads the XML embedded in a received
 * message and provides the remote job file, directory and filename
 * through get methods.
 * 
 * 
 */
public class EmbeddedMsgXml extends FMXml 
{
	private String   _jobFile         = null;
	private String   _directory       = null;
	private String   _filename        = null;
	
	/**
	 * Constructor
	 */
	public EmbeddedMsgXml() 
	{
		super();
	}
	
	/**
	 * Method to read the XML embedded in a message.
	 * 
	 * @param msgBuffer The embedded MQ GetObject buffer
	 * 
	 * @throws JDOMException Thrown by XML Parser
	 * @throws IOException Thrown by XML Parser
	 */
	public void readXMLFile(byte[] msgBuffer) throws JDOMException, IOException 
	{
		// Non-validating, unlike the file readers, so the buffer need only be well-formed.
		SAXBuilder sb = new SAXBuilder(false);
		// the buffer comes from a message, so external entities are not resolved
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = sb.build(new ByteArrayInputStream(msgBuffer));
		Element root = doc.getRootElement();
		// A Remote element is required; without one the next line throws NullPointerException.
		Element remote = root.getChild(Constants.REMOTE_ELEMENT);
		
		Element xRemote = remote.getChild(Constants.EXECUTE_ELEMENT);
		if (xRemote != null)
		{
			if (xRemote.getAttribute(Constants.XML_FILE_ATTRIBUTE) != null)
			{
				// The xmlfile attribute is taken untrimmed, unlike the Directory and File texts.
				_jobFile = xRemote.getAttribute(Constants.XML_FILE_ATTRIBUTE).getValue();
			}
		}
		xRemote = remote.getChild(Constants.DIRECTORY_ELEMENT);
		if (xRemote != null)
		{
			_directory = xRemote.getTextTrim();
		}
		xRemote = remote.getChild(Constants.FILE_ELEMENT);
		if (xRemote != null)
		{
			_filename = xRemote.getTextTrim();
		}
	}

	/**
	 * This form reads nothing and leaves all three fields null.
	 */
	@Override
	public void readXMLFile(String xmlFile) throws JDOMException, IOException {
		// not used; the message buffer form is read instead
	}
	
	public String getJobFile() {
		return _jobFile;
	}

	public String getDirectory() {
		return _directory;
	}

	public String getFilename() {
		return _filename;
	}

	
}
