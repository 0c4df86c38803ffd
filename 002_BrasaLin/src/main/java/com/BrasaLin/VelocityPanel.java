/*
 * Shows a grid computed from a VelocityModel: a row with a label, a numeric input and a button
 * sits above a MapCanvas plot. Pressing the button reads the input and asks GridLoader for a grid.
 * Each cell is then filled with the model's velocity or time at its coordinates, chosen by the
 * mode. The plot layers are replaced with that grid plus two loaded layers, and the view is
 * refreshed. The input field's initializer reads strings[0], which works because static
 * initialization finishes before any instance is built.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import com.BrasaLin.Refraction.RefractionModel;

public class VelocityPanel
extends LinearLayoutWidget
implements ActionListener {
 /**
  * The constructor overwrites this default model and the default mode with its arguments.
  */
 protected VelocityModel model = new VelocityModel();
 protected VelocityMode mode = VelocityMode.Velocity;
 protected MapCanvas plotPanel = new MapCanvas(false);
 protected JTextField input = new JTextField(strings[0]);
 protected JButton button;
 private static final String[]strings;

 static {
  String[] result = new String[5];
  int step = -1;
  String encoded = "";
  decode:
  while (true) {
   char[] chars = encoded.toCharArray();
   // Each character is XORed with one of five key characters, chosen by position % 5.
   for (int position = 0; position < chars.length; position++) {
    char key;
    switch (position % 5) {
     case 0: {
      key = '\t';
      break;
     }
     case 1: {
      key = 'p';
      break;
     }
     case 2: {
      key = '{';
      break;
     }
     case 3: {
      key = 'z';
      break;
     }
     default: {
      key = '\u0011';
     }
    }
    chars[position] = (char) (chars[position] ^ key);
   }
   String decoded = new String(chars).intern();
   // Starting from step -1, the default branch fills slot 0 and each case fills the next slot,
   // until case 3 fills slot 4 and leaves the loop.
   switch (step) {
    case 0: {
     result[1] = decoded;
     encoded = "";
     step = 1;
     break;
    }
    case 1: {
     result[2] = decoded;
     encoded = "";
     step = 2;
     break;
    }
    case 2: {
     result[3] = decoded;
     encoded = "";
     step = 3;
     break;
    }
    case 3: {
     result[4] = decoded;
     break decode;
    }
    default: {
     result[0] = decoded;
     encoded = "";
     step = 0;
    }
   }
  }
  strings = result;
 }

 public VelocityPanel(VelocityModel velocityModel, VelocityMode velocityMode) {
  super(LinearLayoutWidget.Direction.Vertical, 0, null);
  try {
   this.model = velocityModel;
   this.mode = velocityMode;
   LinearLayoutWidget linearLayoutWidget = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
   linearLayoutWidget.addComponent(new JLabel(strings[1]), 0);
   // The minimum and preferred sizes are both 200 by 20.
   this.input.setMinimumSize(new Dimension(200, 20));
   this.input.setPreferredSize(new Dimension(200, 20));
   linearLayoutWidget.addComponent(this.input, 0);
   // The panel is its own listener, so a button press runs actionPerformed below.
   this.button = linearLayoutWidget.createButton(strings[2], this, 0);
   linearLayoutWidget.addStretch(10);
   this.addComponent(this.plotPanel, 10);
   this.plotPanel.getView().initialize();
  }
  catch (Exception e) {
   ExceptionMonitor.add(e);
  }
 }

 /**
  * Any exception is reported and null is returned, so callers must handle a null data manager.
  */
 protected DataManager getCurrentDataset() {
  try {
   RefractionModel appContext = RefractionModel.getInstance();
   return ProjectSession.get().getDataManager();
  }
  catch (Exception e) {
   ExceptionMonitor.add(e);
   return null;
  }
 }

 @Override
 public void actionPerformed(ActionEvent actionEvent) {
  int guard = Constants.loopGuard;
  try {
   double inputValue = Tools_Widget.extractDouble(this.input, 1000.0, 1.0, 30000.0);
   DrawableItem drawableItem = GridLoader.createGrid();
   float[][] values = drawableItem.getValues();
   int row = 0;
   // Rows run from 0 to numInline; once row reaches numInline, control falls through to the layer
   // setup, and the final break ends the loop.
   while (true) {
    if (row < drawableItem.numInline()) {
     if (guard != 0) {
      return;
     }
     int column = 0;
     while (column < drawableItem.numCrossline()) {
      // The cell's X goes to the model as its first coordinate and Y as its second.
      double northing = drawableItem.getX(row, column);
      double wt = drawableItem.getY(row, column);
      // The mode picks getVelocity or getTime for every cell, and the parsed input is cast to
      // float for either call.
      if (this.mode == VelocityMode.Velocity) {
       values[row][column] = this.model.getVelocity(northing, wt, (float)inputValue);
      } else {
       values[row][column] = this.model.getTime(northing, wt, (float)inputValue, true);
      }
      ++column;
      if (guard != 0) break;
     }
     ++row;
     if (guard == 0) continue;
    }
    // Layers are cleared first, so each press shows only the new grid and the two loaded layers.
    this.plotPanel.getView().clearLayers();
    this.plotPanel.getView().addLayer(drawableItem, -9999);
    this.plotPanel.getView().addLayer(GridLoader.load(strings[4]), -9999);
    this.plotPanel.getView().addLayer(GridLoader.load(strings[3]), -9999);
    this.plotPanel.getView().getLayerSelector().select(LayerType.Basemap);
    break;
   }
   // The refresh comes after all layers and the layer selection are in place.
   this.plotPanel.getView().refresh();
  }
  catch (Exception e) {
   ExceptionMonitor.add(e);
  }
 }
}
