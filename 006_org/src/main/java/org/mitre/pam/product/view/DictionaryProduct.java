package org.mitre.pam.product.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Enumeration;

import org.mitre.pam.daemon.Dict;
import org.mitre.pam.executive.ExecGlobal;
import org.mitre.pam.interfaces.IDictionary;
import org.mitre.pam.interfaces.Product;
import org.mitre.pdif.eventParser.ParseEvent3;

/**
 * This class implements a product that gets its contents from descriptive
 * attributes rather than from its contents.  Like the BasicProduct, its 
 * contents are freeform, the only difference here is that the contents are
 * generated with respect to a known PDIF dictionary.
 */
public class DictionaryProduct extends BasicProduct implements Serializable {

	/** The label for our dictionary name in PDIF for our property list.  */
	public final static String DICTIONARY_NAME = "iPAMDictionaryName";
	/** Default PDIF dictionary */	
	public final static String DEFAULT_DICTIONARY_NAME = "defaultDictionary";

	/**
	 * The dictionary is not serialized; it is rebuilt from the DICTIONARY_NAME property after PDIF
	 * loading or deserialization.
	 */
	transient protected IDictionary dictionary = null;
	/**
	 * Set only on the PDIF and deserialization paths; products built by the constructor report
	 * false.
	 */
	transient protected boolean valid = false;

	public DictionaryProduct() {}

	void PDIFSerialIn(ParseEvent3 pEvent) {
		super.PDIFSerialIn(pEvent);
		valid = true;
		restoreDictionary();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		valid = true;
		restoreDictionary();
	}

	/**
	 * The dictionary must be a Dict, otherwise the cast throws.
	 */
	public DictionaryProduct(String id, String description, IDictionary dictionary) {
		super(id, description);
		setDictionary((Dict)dictionary);
		properties.useDictionary(dictionary);
	}

	/**
	 * Content is derived from the properties as "name: value" lines, so setContent has no effect
	 * on what is returned here; properties with empty names are skipped.
	 */
	public Object getContent() {
		reporter.assert_(dictionary != null, "null dictionary", null, null, null);
		StringWriter sw = new StringWriter();
		for (Enumeration e = getProperties(); e.hasMoreElements(); /* */) {
			String fieldname = (String)e.nextElement();
			if (fieldname == null || fieldname.length() == 0) continue;
			String value = getProperty(fieldname);
			if (value != null) {
				sw.write(fieldname);
				sw.write(": ");
				sw.write(value.toString());
				sw.write("\n");
			}
		}
		return sw.toString();
	}
	
	public IDictionary getDictionary() {return dictionary;}

	public Product cloneWithFirstLevelReferences(String newId, String newDescription) {
	
		// Content is not copied because it is derived from the properties that cloneTo copies.
		DictionaryProduct clone = new DictionaryProduct(newId, newDescription, dictionary);
		cloneTo(clone);
		return clone;
	}

	public boolean isValid() {return valid;}

	/** Restore the dictionary object reference we need from our properties list when we're instantiated 
	 * through PDIF or deserialized. 
	 */
	private void restoreDictionary() {
		// Falls back to the default dictionary when no name was stored.
		setDictionaryName(getStringProperty(DICTIONARY_NAME, DEFAULT_DICTIONARY_NAME));
		properties.useDictionary(dictionary);
	}

	/** Set the dictionary this product will use when creating its content using an IDictionary name.
	 * The resulting dictionary name is put in the DICTIONARY_NAME property, overriding whatever was there.
	 */
	private void setDictionaryName(String dName) {
		dictionary = Dict.makeDict(ExecGlobal.getExec(), dName);
		// Writes back the name reported by the resolved dictionary, which replaces the requested
		// name.
		super.setProperty(DICTIONARY_NAME, dictionary.getDictionaryName());
	}


	/** 
	 * Set the dictionary this product will use when creating its content using a Dict object.
	 * We put the name of the dictionary in the DICTIONARY_NAME property.
	 * Called by the constructor.
	 */
	private void setDictionary(Dict _dict) {
		dictionary = _dict;
		super.setProperty(DICTIONARY_NAME, dictionary.getDictionaryName());
	}
}
