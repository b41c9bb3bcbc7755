/*
 * Loads the window icon from a resource in this class's package.
 */
package panel;

import javax.swing.ImageIcon;

// Window icon, a blank placeholder image shipped beside this class
class Logo {
	static ImageIcon getLogo()
	{
		return new ImageIcon(Logo.class.getResource("logo.png"));
	}
}
