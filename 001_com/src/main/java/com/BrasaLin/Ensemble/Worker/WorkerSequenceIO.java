package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkerSequenceIO {
	
	private static final String[] xmlStrings;

	static
	{
		// decodes the protected string table, stored in two parts
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setMode( 0 );
		char chunkLength = '\u0007';
		int pos = -1;
		int keyBase = 78;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length())).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch (k % 7)
				{
					case 0:
						key = 46;
						break;
					case 1:
						key = 20;
						break;
					case 2:
						key = 72;
						break;
					case 3:
						key = 20;
						break;
					case 4:
						key = 97;
						break;
					case 5:
						key = 88;
						break;
					default:
						key = 93;
						break;
				}
				chars[k] = (char) (chars[k] ^ (keyBase ^ key));
			}
			decoded[count++] = new String( chars ).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt( pos );
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0013';
			pos = -1;
			keyBase = 90;
			secondPart = true;
		}
		xmlStrings = decoded;
	}
	
	public static void loadFromXmlNode(  EnsembleWorker_Sequence seq, Element element ) throws Exception
	{
		int mode = getModeCode();
		try
		{
			WorkerRegistry workerRegistry = WorkerRegistry.getInstance();
			
			String typeStr = xmlStrings[5];
			if (element.hasAttribute( xmlStrings[9] ))
					typeStr = element.getAttribute( xmlStrings[2] );
			boolean titlebased = typeStr.equalsIgnoreCase( xmlStrings[6] );
			seq.clear();
			ArrayList<Element> elements =  Tools_XML.getChildListWithTagName(element, xmlStrings[3]);
			for (Element e : elements)
			{
				EnsembleWorker_Base w =null;
				if (mode == 0) return;
				if (titlebased)
				{
					String id = "";
					if (e.hasAttribute( xmlStrings[11] ))
						id = e.getAttribute( xmlStrings[7] );
					w = workerRegistry.getWorkerClone( id );
				}
				
				if (w!=null)
				{
					w.readParametersFromXmlNode( e );
					w.addListener( seq );
					seq.add( w );
				}
				if (mode == 0) break;
			}
			seq.setSelectedIndex( 0 );
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
	}
	
	public static void saveToXmlNode(  EnsembleWorker_Sequence seq, Element element, String name ) throws Exception
	{
		int mode = getModeCode();
		try
		{
			element.setAttribute( xmlStrings[2], name );
			int index = 0;
			while (index < seq.size())
			{
				EnsembleWorker_Base w = seq.worker( index );
				
				String str = String.format( xmlStrings[0], w.title, w.description );
				Tools_XML.addBlockComment(  element, str );
				
				Element e = element.getOwnerDocument().createElement( xmlStrings[4] );
				
				e.setAttribute( xmlStrings[1], w.getClass().getName() );
				e.setAttribute( xmlStrings[7] , w.uniqueID() );
				w.saveParametersInXmlNode( e );
				
				element.appendChild( e );
				
				++index;
				if (mode == 0) return;
			}
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
	}
	
	public static void saveToFile(  EnsembleWorker_Sequence seq, String filename )
	{
		try
		{
			Document doc = Tools_XML.createDocument();
			Element e = doc.createElement( xmlStrings[8] );
	
			String s = xmlStrings[10];
			
			doc.appendChild( e );
			saveToXmlNode( seq, e, s );
			Tools_XML.writeDocumentToFile( doc, filename );
			seq.setDirty( false );
		}
		catch( Exception e) { ExceptionMonitor.add( e ); }; 
	}
	
	public static void loadFromFile( EnsembleWorker_Sequence seq, String filename, boolean do_notify )
	{
		try
		{
			seq.clear();
			if (!Tools_FileSystem.exists_file( filename ))
			{
				if (do_notify)
				{
					seq.emit( EnsembleWorker_Sequence.MessageType.SequenceModified, null );
				}
				return;
			}
			
			seq.loading = true;
			Document document2 =  Tools_XML.readDocument( filename );
			Element element2 = (Element)document2.getFirstChild();
			loadFromXmlNode( seq, element2 );
			seq.loading = false;
			if (do_notify)
			{
				seq.emit( EnsembleWorker_Sequence.MessageType.SequenceModified, null );
			}
			seq.setDirty( false );
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
		
	}
	
	public static void loadSequenceFile(  EnsembleWorker_Sequence sequence, String filename )
	{
		try
		{
			loadFromFile( sequence, filename, true );
		}
		catch( Exception e) { ExceptionMonitor.add( e ); };
	}

	
	public static void setMode( int m )
	{ 
		mode = m;
	}
	public static int getMode()
	{
		return mode;
	}
	public static int getModeCode()
	{
		if (getMode() == 0)
		{
			return 53;
		}
		return 0;
	}

	private static int mode = 0;
	
}
