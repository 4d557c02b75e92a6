/*
 * Option item that stores its value as text. Every setValue call runs the value through the item's
 * own converter, or the default one when none is set, and stores the result. Changing the
 * converter fires a property change only when the new converter differs from the old one.
 */
package com.welneria.obf.editor;

import com.welneria.obf.A.util.ValueConverter;
import com.welneria.obf.A.util.ValueConverters;

public class StringOptionItem extends AbstractOptionItem {
    public static final String CONVERTER_KEY = "converter";
    public static final String CONVERTER_ATTRIBUTE_KEY = "StringBasedOptionItem.converter";

    ValueConverter converter;

    public StringOptionItem(String key, Object defval) {
        super(key, defval);
        // The String class is looked up by name once and cached in a static field.
        setValueType((stringClass != null) ? stringClass : (stringClass = loadClass("java.lang.String")));
        converter = null;
    }

    public String getTypeName() {
        return "String";
    }

    public void setValue(Object value) {
        // Values are converted before storing, so the stored value is always the converter's
        // output.
        super.setValue(convertToString(value));
    }

    public String getStringValue() {
        // Relies on setValue having stored the converter's string output.
        return (String)value;
    }

    public void setStringValue(String value) {
        setValue(value);
    }

    public ValueConverter getConverter() {
        return converter;
    }

    public void setConverter(ValueConverter newConverter) {
        ValueConverter oldConverter = converter;
        // Setting the same converter again does nothing and fires no event.
        if (EditorUtils.differs(oldConverter, newConverter)) {
            converter = newConverter;
            firePropertyChanged(CONVERTER_KEY, oldConverter, newConverter);
        }
    }

    private String convertToString(Object value) {
        ValueConverter converter = (this.converter != null) ? this.converter : ValueConverters.getDefault();
        // The value's runtime class is the source type: setValue(5) converts from Integer, while
        // null converts from Object.
        return converter.convert(value, value != null ? value.getClass() : ((objectClass != null) ? objectClass : (objectClass = loadClass("java.lang.Object"))));
    }

    static Class stringClass;
    static Class objectClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, an unchecked error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
