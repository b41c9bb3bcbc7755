/*
 * Shows a dotted IPv4 address as four number fields separated by dot labels, and offers static
 * helpers that turn "a.b.c.d" strings into int arrays and back. All four fields share one
 * NumberFormatter bounded to 0..255 in overwrite mode. setText and stringToIP split a string on
 * dots the same way, while getText joins the fields' displayed text back with dots.
 */
package panel;

import java.awt.Color;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class IPfield extends JPanel
{
    JFormattedTextField ipPart[] = new JFormattedTextField[4];

    public IPfield(String ip)
    {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBackground(Color.WHITE);

        NumberFormat ipFormat = NumberFormat.getNumberInstance();
        NumberFormatter ipFormatter = new NumberFormatter( ipFormat );
        ipFormatter.setOverwriteMode( true );
        ipFormatter.setFormat( ipFormat );
        // Values outside 0..255 are rejected by the formatter when an edit is committed.
        ipFormatter.setMinimum( new Integer( 0 ) );
        ipFormatter.setMaximum( new Integer( 255 ) );

        for( int i=0; i<4; i++ )
        {
        	ipPart[i] = new JFormattedTextField( ipFormat );
        	// The factory makes this shared bounded formatter the one each field uses.
        	ipPart[i].setFormatterFactory( new DefaultFormatterFactory( ipFormatter ) );
        	ipPart[i].setColumns( 3 );
        	ipPart[i].setValue( new Integer( 0 ) );
            add( ipPart[i] );
            if( i < 3 )
            add(new JLabel( "." ));
        }
        // The string must hold at least four dot-separated integers or parseInt throws.
        setText( ip );
    }

    public static String ipToString(int[] ipNum)
    {
    	String st = "";
    	for( int i=0; i<4; i++ )
    	{
    		st = st.concat( Integer.toString( ipNum[i] ) );
    		if( i < 3 )
    			st = st.concat( "." );
    	}
    	return st;
    }
    
    public String getText()
    {
    	String st = "";
    	for( int i=0; i<4; i++ )
    	{
    		// Reads the displayed text, so an uncommitted edit is returned as typed.
    		st = st.concat( ipPart[i].getText().trim() );
    		if( i < 3 )
    			st = st.concat( "." );
    	}
    	return st;
    }
    
    /**
     * Passes the enabled state down to the four inner fields as well as the panel.
     */
    public void setEnabled( boolean e )
    {
    	super.setEnabled( e );
        for( int i=0; i<4; i++ )
        	ipPart[i].setEnabled( e );
    }

    public void setText( String ip )
    {
        int fromIndex = 0;
    	for( int i=0; i<4; i++ )
    	{
    		int nextIndex = ip.indexOf( ".", fromIndex );
    		String st;
    		if( nextIndex > -1 )
    		{
    			st = ip.substring( fromIndex, nextIndex );
    			fromIndex = nextIndex + 1;
    		}
    		else
    			st = ip.substring( fromIndex );
    		ipPart[i].setValue( new Integer( Integer.parseInt( st ) ));
    	}
    }
    
    public static int[] stringToIP(String ip)
    {
    	int[] ipNum = new int[4];
        int fromIndex = 0;
    	for( int i=0; i<4; i++ )
    	{
    		// Same splitting as setText, so the same short-input and extra-input cases apply.
    		int nextIndex = ip.indexOf( ".", fromIndex );
    		String st;
    		if( nextIndex > -1 )
    		{
    			st = ip.substring( fromIndex, nextIndex );
    			fromIndex = nextIndex + 1;
    		}
    		else
    			st = ip.substring( fromIndex );
    		ipNum[i] = Integer.parseInt( st );
    	}
    	return ipNum;
    }
}
