/*
 * A text field for decimal numbers whose document filters every insertion. Only digits reach the
 * text, plus at most one '.', 'E' and sign '-', and a '-' right after 'E'. getValue parses the
 * text with a US number format, and setValue writes Double's string form.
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
public class DoubleNumberField extends JTextField {
    private NumberFormat numberFormatter;

    public DoubleNumberField(double value, int columns) {
    	
        super(columns);
        
        // The US locale makes '.' the decimal separator, matching the only separator the filter
        // lets in.
        numberFormatter = NumberFormat.getNumberInstance(Locale.US);
        numberFormatter.setParseIntegerOnly(false);
        
        setValue(value);
        
    }

    //Return value in field
    public double getValue() {
    	
        double retVal = 0.0;
        
        try {
        	// Parsing reads from the start of the text; an empty field or a lone '-' throws, and
        	// the method then prints a note and returns 0.0.
        	retVal = numberFormatter.parse(getText()).doubleValue();
        } catch (ParseException e) {
        	System.out.println("DoubleNumberField had invalid Field.");
        }
        
        return retVal;
    
    }

    //Set the value of the field
    public void setValue(double value) {
    	
        // Double's string form may use exponent notation, e.g. 0.00001 gives "1.0E-5", which
        // passes the filter because 'E' and a '-' after it are allowed.
        setText(""+value);
    
    }

    protected Document createDefaultModel() {
        return new DoubleNumberDocument(this);
    }

    protected static class DoubleNumberDocument extends PlainDocument {
        
    	private final DoubleNumberField field;

        protected DoubleNumberDocument(DoubleNumberField f) {
        
        	field = f;
        
        }

        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

            char[] source = str.toCharArray();
            
            char[] result = new char[source.length];
            
            
            int j = 0;

            String currentText = field.getText();
            
            // Each index is -1 when the field lacks that character; accepting one bumps it to 0,
            // so a second copy in the same insert is dropped too, e.g. pasting "1.2.3" into an
            // empty field keeps "1.23".
            int decCount = currentText.indexOf(".");
            int expCount = currentText.indexOf("E");
            int subCount = currentText.indexOf("-");
            
            
            for (int i = 0; i < result.length; i++) {
            
            	// the character this one follows, in this insert or in the field
            	char prev = j > 0 ? result[j - 1] : (offs > 0 ? currentText.charAt(offs - 1) : ' ');

            	// Digits always pass. '.', 'E' and '-' pass once per field at any position, a
            	// further '-' right after the 'E' (a negative exponent), and all else, including
            	// 'e', is dropped.
            	if (Character.isDigit(source[i])) {
            		result[j++] = source[i];
            	} else if ((""+source[i]).compareTo(".") == 0 && decCount == -1) {
            		result[j++] = source[i];
            		decCount++;
            	} else if ((""+source[i]).compareTo("E") == 0 && expCount == -1) {
            		result[j++] = source[i];
            		expCount++;
            	} else if ((""+source[i]).compareTo("-") == 0 && (subCount == -1 || prev == 'E')) {
            		// A '-' after 'E' leaves the sign count alone, so "-2E-3" keeps both minus
            		// signs.
            		if (prev != 'E') subCount++;
            		result[j++] = source[i];
            	}
            
            }
            
            
            super.insertString(offs, new String(result, 0, j), a);
        
        }
    
    }

}
