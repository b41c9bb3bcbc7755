/*
 * Works as an output stream: each write is turned into a String and appended to the text area.
 */
package panel;

import java.io.OutputStream;

import javax.swing.JTextArea;

// Shows everything written to it in a text area, keeping the newest line in view
class TextAreaOutputStream extends OutputStream {
	JTextArea textArea;

	public TextAreaOutputStream(JTextArea textArea)
	{
		this.textArea = textArea;
	}

	public void write(int b)
	{
		// Single bytes take the array path, so each byte becomes its own String.
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len)
	{
		textArea.append(new String(b, off, len));
		// Putting the caret at the document length is what scrolls the area to the newest text.
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}
}
