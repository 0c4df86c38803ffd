package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog to request the name for the Echos user
 *
 */
public class EchosUserDialog {

   /**
    * Prompt the user for a user/customer name
    */
   public static void promptEchosUser () {
      try {
         final String title = dialogTexts[1];
         final String text = dialogTexts[0];
         final int columns = 100;
         JLabel label;
         String user;
         JPanel panel;
         JTextField field;
         int choice;
         final int length = 2;
         final int padding = 10;
         final Dimension size = new Dimension(400, 50);

         label = new JLabel(text);
         user = SharedApplicationData.singleton().getEchosUser();

         // Arrange label and field side by side
         panel = new JPanel(new GridLayout(1, length, padding, padding));
         panel.setPreferredSize(size);
         // Text field for user name entry
         field = new JTextField(user);

         // Add line text and the user name entry
         panel.add(label);
         panel.add(field);

         // Prompt the user and store the result user selection
         choice = JOptionPane.showConfirmDialog(null, panel, title,
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

         // If OK is pressed store the entered user name
         if (choice == JOptionPane.OK_OPTION) {
            user = field.getText();
            SharedApplicationData.singleton().setEchosUser(user);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[] dialogTexts;

   static {
      // Unpack the dialog texts: the first segment has a fixed length, every
      // following segment is preceded by a character holding its length.
      final String packed = "";
      final int[] keys = {97, 89, 63, 11, 111, 26, 125};
      String[] texts = new String[2];
      java.util.Arrays.fill(texts, "");
      int count = 0;
      int segmentLength = '\r';
      int position = -1;
      while (true) {
         position++;
         char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + segmentLength, packed.length())).toCharArray();
         for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] ^ (38 ^ keys[k % 7]));
         }
         texts[count++] = new String(chars).intern();
         position += segmentLength;
         if (position >= packed.length()) {
            break;
         }
         segmentLength = packed.charAt(position);
      }
      dialogTexts = texts;
   }

}
