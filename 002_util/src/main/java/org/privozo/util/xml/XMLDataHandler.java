package org.privozo.util.xml;

import com.sun.resolver.tools.CatalogResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Read in a setup file holding localized text and GUI configuration data.
 */

public class XMLDataHandler extends DOMParser
{
	protected static final boolean ISVALIDATING = true;
	protected static final boolean USECATALOGRESOLVER = true;

	private CatalogResolver	catalogResolver;
	private File file;
	private long lLastModified = 0L;

	
	public XMLDataHandler(String sFileName) throws IOException, SAXException
	{
		this(sFileName, false);
	}
	
	public XMLDataHandler(String sFileName, boolean bUseCatalogResolver) throws IOException, SAXException
	{
		this(sFileName, false, bUseCatalogResolver);
	}
	
	public XMLDataHandler(String sFileName, boolean bIsValidating, boolean bUseCatalogResolver) throws IOException, SAXException
	{
		// preconfigure this parser
		File file = new File(sFileName);
		if(!file.isFile())
		{
			throw new IOException("Given file is not a file!");
		}
		preconfigureAndParse(file, bIsValidating, bUseCatalogResolver);
	}

	public XMLDataHandler(File file, boolean bUseCatalogResolver) throws IOException, SAXException
	{
		this(file, false, bUseCatalogResolver);
	}

	public XMLDataHandler(File file) throws IOException, SAXException
	{
		this(file, false);
	}

	public XMLDataHandler(File file, boolean bIsValidating, boolean bUseCatalogResolver) throws IOException, SAXException
	{
		preconfigureAndParse(file, bIsValidating, bUseCatalogResolver);
	}

	// get the xml file document
	public File getFile()
	{
		return file;
	}

	public boolean isFileChanged()
	{
		if(file == null || lLastModified == 0 || file.lastModified() != lLastModified)
			return true;
		return false;
	}

	public boolean reload() throws IOException, SAXException
	{
		boolean bReturnValue = false;
		if(isFileChanged())
		{
			long lNewLastModified = file.lastModified();
			readSetupFile();
			lLastModified = lNewLastModified;
			bReturnValue = true;
		}
		return bReturnValue;
	}

	// stop resolving entities through the catalog
	public void removeCatalog()
	{
		catalogResolver = null;
		setEntityResolver(null);
	}

	public Node getRootNode()
	{
		return getDocument().getDocumentElement();
	}

	// get the child nodes of the root element
	public NodeList getFirstLevelNodes()
	{
		return getRootNode().getChildNodes();
	}

	public static String[] getNodeNames(NodeList nl)
	{
		return getNodeNames(nl, false);
	}

	// get the names of the nodes in this list
	public static String[] getNodeNames(NodeList nl, boolean bIsFiltered)
	{
		String[] sNames = new String[nl.getLength()];
		for(int i=0; i<sNames.length; i++)
		{
			sNames[i] = nl.item(i).getNodeName();
		}

		// return everything unless filtering was requested
		if(!bIsFiltered)
		{
			return sNames;
		}

		// filter all nodes having '#' as their first char (#text, #comment...)
		ArrayList al = new ArrayList();
		for(int j=0; j<sNames.length; j++)
		{
			if(sNames[j].charAt(0) != '#')
			{
				al.add(sNames[j]);
			}
		}
		return (String[]) al.toArray(new String[]{});
	}

	// get the first node of the given name in this list
	public static Node getNodeByName(NodeList nl, String sName)
	{
		for(int i=0; i<nl.getLength(); i++)
		{
			if(nl.item(i).getNodeName().equals(sName))
			{
				return nl.item(i);
			}
		}
		return null;
	}

	public static Node getChildNode(NodeList nl, String sChildNodeName, int iOccurrenceNumber)
	{
		int iCtr = 0;
		for(int i=0; i<nl.getLength(); i++)
		{
			if(nl.item(i).getNodeName().equals(sChildNodeName))
			{
				if(iCtr == iOccurrenceNumber)
				{
					return nl.item(i);
				}
				iCtr++;
			}
		}
		return null;
	}

	// get the first child of this Node
	public static Node getFirstChildNode(NodeList nl, String sChildNodeName)
	{
		return getChildNode(nl, sChildNodeName, 0);
	}

	// get the first child of this Node as an element
	public static Element getFirstChildElement(NodeList nl)
	{
		for(int i=0; i<nl.getLength(); i++)
		{
			try
			{
				return (Element)nl.item(i);
			}
			catch(ClassCastException e) { }
		}
		return null;
	}

	// get the first child of this Node, delve down nodes for the first text..
	public static Text getFirstText(Node node)
	{
		return findFirstText(node);
	}

	// just wrap getFirstText in getData to prevent exception handling in client code
	public static String getFirstTextString(Node node)
	{
		try
		{
			return getFirstText(node).getData();
		}
		catch(NullPointerException npe)
		{
			return null;
		}
	}

	public void write() throws IOException
	{
		write(file);
	}

	public void write(String sFileName) throws IOException
	{
		write(new File(sFileName));
	}

	public void write(File file) throws IOException
	{
		OutputStream stream = new FileOutputStream(file);
		try
		{
			write(stream);
		}
		finally
		{
			stream.close();
		}
	}

	public void write(OutputStream stream) throws IOException
	{
		// serialize the contained dom object to a outputstream
		XMLSerializer serializer = new XMLSerializer(stream, new OutputFormat(getDocument(), "UTF-8", true));
		serializer.serialize(getDocument());
	}

	public void write(Writer writer) throws IOException
	{
		// serialize the contained dom object
		XMLSerializer serializer = new XMLSerializer(writer, new OutputFormat(getDocument(), "UTF-8", true));
		serializer.serialize(getDocument());
	}

	// deep copy of a document into a new DocumentImpl
	public static Document cloneDocument(Document document)
	{
		DocumentImpl documentImpl = new DocumentImpl(document.getDoctype());
		documentImpl.appendChild(documentImpl.importNode(document.getDocumentElement(), true));
		return documentImpl;
	}

	// give back an attribute value from a Node
	public static String getAttributeValue(Node node, String sAttributeName)
	{
		try
		{
			return ((Attr)node.getAttributes().getNamedItem(sAttributeName)).getValue();
		}
		catch(Exception e)
		{
		}
		return null;
	}

	// get the first element of a given name in this xml document
	public Element getUniqueElement(String sName)
	{
		try
		{
			NodeList nl = this.getDocument().getElementsByTagName(sName);
			// get the first element
			for(int i=0; i<nl.getLength(); i++)
			{
				Node nextNode = nl.item(i);
				if(nextNode instanceof Element)
				{
					return (Element)nextNode;
				}
			}
			return null;
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/*
	 * private methods
	 */
	private void preconfigureAndParse(File file, boolean bIsValidating, boolean bUseCatalogResolver) throws IOException, SAXException
	{
		this.file = file;
		setFeature("http://xml.org/sax/features/validation", bIsValidating);
		if(bUseCatalogResolver)
		{
			catalogResolver = new CatalogResolver();
			setEntityResolver(catalogResolver);
		}
		readSetupFile();
	}

	private synchronized void readSetupFile() throws IOException, SAXException
	{
		parse(new InputSource(new FileInputStream(file)));
	}
	
	private static Text findFirstText(Node node)
	{
		if (node instanceof Text)
		{
			return ((Text)node);
		}
		else
		{
			Node child = node.getFirstChild();
			Text text;
			while(child != null)
			{
				text = findFirstText(child);
				if(text != null)
					return text;
				child = child.getNextSibling();
			}
		}
		return null;
	}
}
