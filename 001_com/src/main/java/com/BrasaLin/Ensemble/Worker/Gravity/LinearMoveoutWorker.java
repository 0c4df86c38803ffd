package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
  protected Ensemble inputEnsemble = null;
  protected float[] floatValues = null;
  protected LinearLayoutWidget layoutWidget;
  protected SliderWidget velocitySlider;
  private static int callState;
  private static final String[] STRINGS;

  // Decodes the string table: chunks of the packed data are XOR-ed with a rolling key
  static {
    String[] decoded = new String[20];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    setCallState(3);
    String data = "";
    int dataLength = ""
        .length();
    char chunkLength = '\u0006';
    int position = -1;
    outer: while (true) {
      int key = 90;
      position++;
      String chunk = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length()));
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int currentKey = key;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            switch (currentMode) {
              case 0:
                decoded[count++] = value;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  break;
                }
                STRINGS = decoded;
                break outer;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < dataLength) {
                  chunkLength = data.charAt(position);
                  continue outer;
                }
                data = "";
                dataLength = ""
                    .length();
                chunkLength = '\u0082';
                position = -1;
                break;
            }
            key = 97;
            position++;
            chunk = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length()));
            mode = 0;
            break;
          }
          char original = chars[index];
          int mask;
          switch (index % 7) {
            case 0:
              mask = 75;
              break;
            case 1:
              mask = 102;
              break;
            case 2:
              mask = 18;
              break;
            case 3:
              mask = 66;
              break;
            case 4:
              mask = 63;
              break;
            case 5:
              mask = 48;
              break;
            default:
              mask = 123;
              break;
          }
          chars[index] = (char) (original ^ (currentKey ^ mask));
          index++;
        }
      }
    }
  }

  public LinearMoveoutWorker()
  {
    try {
      String[] strings = STRINGS;
      workerName = strings[15];
      workerGroup = strings[1];
      workerDescription = strings[19];
      workerVisible = true;
    }
    catch (Exception localException1) {
      ExceptionMonitor.add(localException1);
    }
  }

  @Override
  public String uniqueID()
  {
    return STRINGS[2];
  }

  public void handleParameterWidgetChanged(Object paramObject)
  {
    try {
      getParametersFromWidget();
      broadcast(this, STRINGS[10]);
    }
    catch (Exception localException1) {
      ExceptionMonitor.add(localException1);
    }
  }

  @Override
  public void getParametersFromWidget()
  {
    try {
      if (layoutWidget == null)
        return;
      parameters.double_put(STRINGS[13], velocitySlider.getDoubleValue());
    }
    catch (Exception localException1) {
      ExceptionMonitor.add(localException1);
    }
  }

  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }

  @Override
  public JComponent editorWidget() throws Exception
  {
    int state = getStateFlag();
    LinearLayoutWidget widget;
    try {
      if (layoutWidget == null)
      {
        layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        ParameterTree tree = parameters;
        String[] strings = STRINGS;
        double d1 = tree.double_get(strings[17], 2000.0D);
        velocitySlider = new SliderWidget(this, null, strings[6], 0, d1, 200.0D, 12000.0D);
        velocitySlider.setRangeLocked(false);

        String text = strings[0];
        text = text + strings[18];
        text = text + strings[5];
        text = text + strings[3];
        text = text + strings[9];
        text = text + strings[14];
        text = text + strings[8];
        text = text + strings[11];
        layoutWidget.addComponent(velocitySlider, 0);
        layoutWidget.createGapLabel(20);
        layoutWidget.addComponent(new JLabel(text), 10);

        Tools_FontChanger.changeSizeOfFont(layoutWidget, -1, null, true);
      }
      widget = layoutWidget;
    }
    catch (Exception localException1) {
      ExceptionMonitor.add(localException1);
      throw localException1;
    }
    if (RefractionModel.current() != null) {
      state++;
      setCallState(state);
    }
    return widget;
  }

  protected void work(Ensemble paramEnsemble) throws Exception
  {
    int state = getStateFlag();
    try {
      this.inputEnsemble = paramEnsemble;
      ParameterTree tree = parameters;
      String[] strings = STRINGS;
      double d1 = tree.double_get(strings[17], 0.0D);

      if (Math.abs(d1) < 0.001D)
      {
        success = false;
        errorMessage = strings[7];
        return;
      }
      boolean bool = Tools_Ensemble.applyLinearMoveout(paramEnsemble, d1);
      try {
        if (!bool)
        {
          success = false;
          errorMessage = STRINGS[12];
        }
      }
      catch (Exception localException1) {
        throw wrapException(localException1);
      }
    }
    catch (Exception localException2) {
      ExceptionMonitor.add(localException2);
      success = false;
      errorMessage = localException2.getMessage();
    }
    try {
      if (state != 0) {
        RefractionModel.process(new RefractionModel[3]);
      }
    }
    catch (Exception localException3) {
      throw wrapException(localException3);
    }
  }

  public int outputCount()
  {
    return 1;
  }

  public boolean outputValid(int paramInt) throws Exception
  {
    try {
      if (paramInt != 0) {
        return false;
      }
      return this.inputEnsemble != null;
    }
    catch (Exception localException1) {
      try {
        throw wrapException(localException1);
      }
      catch (Exception localException2) {
        throw wrapException(localException2);
      }
    }
  }

  public String outputName(int paramInt) throws Exception
  {
    try {
      if (paramInt == 0) {
        return STRINGS[4];
      }
    }
    catch (Exception localException1) {
      throw wrapException(localException1);
    }
    return STRINGS[16];
  }

  @Override
  public Ensemble output(int paramInt) throws Exception
  {
    try {
      if (paramInt == 0) {
        return this.inputEnsemble;
      }
      return null;
    }
    catch (Exception localException1) {
      throw wrapException(localException1);
    }
  }

  public void reloadEditorWidgetFromParams()
  {
  }

  public static void setCallState(int state)
  {
    callState = state;
  }

  public static int getCallState()
  {
    return callState;
  }

  public static int getStateFlag()
  {
    if (getCallState() == 0) {
      return 16;
    }
    return 0;
  }

  private static Exception wrapException(Exception e)
  {
    return e;
  }
}
