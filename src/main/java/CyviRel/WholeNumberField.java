/*
 * An integer text field whose document keeps only digit characters from every insertion, so no
 * sign, separator or letter can be typed. getValue parses the text as an integer with a US number
 * format.
 */
package CyviRel;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class WholeNumberField extends JTextField {
    private NumberFormat integerFormatter;

    public WholeNumberField(int value, int columns) {
    
    	super(columns);
        
        integerFormatter = NumberFormat.getNumberInstance(Locale.US);
        integerFormatter.setParseIntegerOnly(true);
        
        setValue(value);
    
    }

    //return the value in the field
    public int getValue() {
    
    	int retVal = 0;
        
    	try {
    		// An empty field throws ParseException, which is swallowed, so the method returns 0.
    		retVal = integerFormatter.parse(getText()).intValue();
        } catch (ParseException e) {}
        
    	return retVal;
    
    }

    public void setValue(int value) {
    	// The US format groups digits, e.g. 12345 becomes "12,345", but the filter then drops the
    	// comma so the field shows "12345"; -5 likewise loses its sign and shows "5".
    	setText(integerFormatter.format(value));
    }

    protected Document createDefaultModel() {
        
		return new WholeNumberDocument(this);
    
    }

    protected static class WholeNumberDocument extends PlainDocument {
        
    	private final WholeNumberField field;

        protected WholeNumberDocument(WholeNumberField f) {

        	field = f;
        
        }

        public void insertString(int offs,String str,AttributeSet a) throws BadLocationException {

            char[] source = str.toCharArray();
            char[] result = new char[source.length];
            
            int j = 0;
            for (int i = 0; i < result.length; i++) {
            	
            	if (Character.isDigit(source[i])) result[j++] = source[i];

            }
            
            
            super.insertString(offs,new String(result, 0, j), a);
        
        }
    
    }

}
