/*
 * SAX handler that collects the fields of one template element from XML. A start tag named
 * "template" (case-insensitive) begins a new TemplateElement, and every start tag clears the text
 * buffer. characters appends text to the buffer, and endElement copies the buffer into the field
 * whose tag matches the closing tag's local name. getElement returns the last template begun, or
 * null if none appeared; a later template replaces an earlier one.
 */
package com.arcsoft.photoshow;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProcessTemplateXML extends DefaultHandler {
	
	private static final String TAG = "ProcessTemplateXML";
	
	private TemplateElement newTemplate=null;
	private String currentValue=null;
	
	public static class TemplateElement
	{
	   	public String strID;
    	public String strName;
    	public String strCategory;
    	public String strDescription;
    	public String strAnimation;
    	public String strBgMusic;
	}
	
	
    @Override
    public void startElement(String uri, String localName, String qName,
                    Attributes attributes) throws SAXException {
            
            if(localName.equalsIgnoreCase("template")){
            	newTemplate = new TemplateElement();
    		}
            // Clearing at every start tag means a field holds only the text after its own start
            // tag. For <template><id>7</id>, the buffer at </id> is "7".
            currentValue = "";
    }


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    	// Closing tags met before any template start are ignored.
    	if (newTemplate != null)
    	{
			if(localName.equalsIgnoreCase("id")){
				newTemplate.strID = currentValue;
				ArcLog.i(TAG, "newTemplate.id = " + newTemplate.strID);
    		}
			else if(localName.equalsIgnoreCase("name")){    				
				newTemplate.strName = currentValue;
				ArcLog.i(TAG, "newTemplate.name = " + newTemplate.strName);
    		}
			else if(localName.equalsIgnoreCase("category")){    				
				newTemplate.strCategory = currentValue;
				ArcLog.i(TAG, "newTemplate.category = " + newTemplate.strCategory);
    		}
			else if(localName.equalsIgnoreCase("description")){    				
				newTemplate.strDescription = currentValue;
				ArcLog.i(TAG, "newTemplate.desc = " + newTemplate.strDescription);
    		}
			else if(localName.equalsIgnoreCase("animation_style")){    				
				newTemplate.strAnimation = currentValue;
				ArcLog.i(TAG, "newTemplate.animation = " + newTemplate.strAnimation);
    		}
			else if(localName.equalsIgnoreCase("backgroud_music")){    				
				newTemplate.strBgMusic = currentValue;
				ArcLog.i(TAG, "newTemplate.bgMusic = " + newTemplate.strBgMusic);
    		}
    	}
    	    	     	
    }
    

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException{
    	// The parser may report an element's text in several chunks; they are joined from the
    	// element's start tag on, so endElement assigns the whole text.
    	currentValue += new String(ch, start, length);
    }
   
    /**
     * Null until a template start tag has been parsed.
     */
    public TemplateElement getElement(){
    	return newTemplate;
    }
}
