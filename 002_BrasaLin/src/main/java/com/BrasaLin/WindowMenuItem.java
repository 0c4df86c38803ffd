/*
 * A checkbox menu item labeled with an internal frame's title at construction, keeping that frame
 * and its WindowMenu; when Constants.flag is nonzero, each construction flips
 * RefractionModel.flagToggled.
 */
package com.BrasaLin;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import com.BrasaLin.Refraction.RefractionModel;

class WindowMenuItem  extends JCheckBoxMenuItem
{
    private JInternalFrame frame;
    final WindowMenu owner;

    public WindowMenuItem( WindowMenu big, JInternalFrame f )
    {
        super( f.getTitle() );
        owner = big;
        frame = f;
        if ( Constants.flag != 0 ) {
            RefractionModel.flagToggled = !RefractionModel.flagToggled;
        }
    }
    public JInternalFrame getFrame()
    {
        return frame;
    }
}
