package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class RefractionPickStore {

    // state

    protected boolean loaded;

    // file info

    protected String fileName;
    protected ExecutionFlags coordinateGrid;
    protected ExecutionFlags surveyGrid;
    protected String dataDirectory;
    protected ParameterTree parameters;
    protected int traceCount;
    protected int sampleCount;
    protected int valueCount;
    protected float sampleInterval;
    protected float firstSampleCoord;

    {

        loaded= false;

        parameters= new ParameterTree();

    }

    public boolean isLoaded(){return loaded;}

    public void load(String fileName)
    {
        try{

            loaded= false;

            // file name

            this.fileName= fileName;
            dataDirectory= this.fileName + lookupStrings[22];

            // grids

            String coordinateGridFile= fileName+ lookupStrings[2];
            coordinateGrid= new ExecutionFlags(coordinateGridFile);

            String surveyGridFile= fileName+ lookupStrings[13];
            surveyGrid= new ExecutionFlags(surveyGridFile);

            // parameters

            String parametersFileName= fileName+ lookupStrings[21];
            parameters.read(parametersFileName);
            firstSampleCoord= (float)parameters.double_get(lookupStrings[9]);
            sampleInterval= (float)parameters.double_get(lookupStrings[15]);
            traceCount= parameters.int_get(lookupStrings[8]);
            sampleCount= parameters.int_get(lookupStrings[6]);
            valueCount= parameters.int_get(lookupStrings[5]);

            loaded= true;

        }catch(Exception e){ExceptionMonitor.add(e);}
    }

    public int addPoints(int valueIndex,
                         ExecutionFlags pickGrid,
                         int inlineIndex)
    {
        try{

            if(loaded == false)return(0);

            // does value file exist ?

            String valueFileName= dataDirectory + "" + Integer.toString(inlineIndex) + lookupStrings[7] ;

            if(!Tools_FileSystem.exists_file(valueFileName)){return(0);}

            // read values

            int readSize= traceCount * 4 * valueCount;
            ByteBuffer bb= ByteBuffer_Shared.buffer(1, readSize);
            RandomAccessFile raf= new RandomAccessFile(valueFileName, lookupStrings[3]);
            raf.read(bb.array(), 0, readSize);
            raf.close();

            // append to pick plot

            int pickCounter= 0;

            for(int traceIndex = 0; traceIndex< traceCount; traceIndex++)
            {

                int offset= traceIndex * 4 * valueCount;
                offset+= 4 * (2+ valueIndex);

                int crosslineIndex= traceIndex + getCrosslineMin();

                // get x and y

                double x= surveyGrid.getWorldX(inlineIndex, crosslineIndex);
                double y= surveyGrid.getWorldY(inlineIndex, crosslineIndex);

                // get pick

                float value= bb.getFloat( offset);

                if(value > 1)
                {
                    pickGrid.addPoint(x,y,value, 1);
                    pickCounter++;
                }
            }

            // done

            return(pickCounter);

        }catch(Exception e){ExceptionMonitor.add(e);}

        return(0);
    }


    public ExecutionFlags buildPickGrid(int valueIndex)
    {
        try{

            RefractionModel refractionModel= RefractionModel.getInstance();

            ExecutionFlags pickGrid = refractionModel.getGrid();
            pickGrid.clear();

            int pickCounter= 0;

            for(int inlineIndex = getInlineMin() ; inlineIndex<= getInlineMax(); inlineIndex++)
                pickCounter+= addPoints(valueIndex, pickGrid, inlineIndex);

            if (pickCounter < 1)return (null);

            pickGrid.pad(4);
            pickGrid.finish();

            return(pickGrid);

        }catch(Exception e){ExceptionMonitor.add(e);}

        return(null);
    }

    public void saveEnsembleValues(Ensemble ensemble, int inlineIndex)
    {
        try{

            if(loaded == false)return;

            // does value file exist ?

            String valueFileName= dataDirectory + "" + Integer.toString(inlineIndex) + lookupStrings[23] ;

            if(!Tools_FileSystem.exists_file(valueFileName)){return;}

            // read values

            int sizeValues= traceCount * 4 * valueCount;
            ByteBuffer bb= ByteBuffer_Shared.buffer(0, sizeValues);
            RandomAccessFile raf= new RandomAccessFile(valueFileName, lookupStrings[0]);
            raf.read(bb.array(), 0, sizeValues);
            raf.close();

            // add columns to ensemble

            int numColValues= 4;
            int[] columnValues= new int[numColValues+2];
            int colIndex= 0;

            columnValues[0]= ensemble.dictionary().addEntry(lookupStrings[18],lookupStrings[17], DataType.Double);
            columnValues[1]= ensemble.dictionary().addEntry(lookupStrings[18],lookupStrings[10], DataType.Double);

            for(; colIndex< numColValues; colIndex++)
            {
                String colName= Pecos.getColNameHorizon(colIndex+1);
                columnValues[colIndex + 2]= ensemble.dictionary().addEntry(lookupStrings[18],colName, DataType.Double);
            }

            // copy trace header values into buffer

            for(int traceIndex = 0; traceIndex< traceCount; traceIndex++)
            {
                EnsembleTrace trace= ensemble.trace(traceIndex);
                Column_Abstract traceHeader= trace.header();

                int offset= traceIndex * 4 * valueCount;

                for(colIndex = 2; colIndex< numColValues+2; colIndex++)
                {
                    float val= traceHeader.getFloat(columnValues[colIndex]);
                    bb.putFloat(colIndex * 4 + offset, val);
                }
            }

            // rewrite value file

            raf= new RandomAccessFile(valueFileName, lookupStrings[0]);

            raf.write(bb.array(), 0, sizeValues);
            raf.close();

            // done

            return;


        }catch(Exception e){ExceptionMonitor.add(e);}

    }

    public float meanAbs(float[] inArray)
    {
        try{

            float value= 0;

            for(int index= 0; index< inArray.length; index++)
                value+= Math.abs(inArray[index]);

            value/=inArray.length;

            return(value);

        }catch(Exception e){ExceptionMonitor.add(e);}

        // done

        return(0);
    }

    public void invalidateInline(int valueIndex)
    {
        try{

            for(int inlineIndex = getInlineMin(); inlineIndex<= getInlineMax(); inlineIndex++)
                invalidateColumn(valueIndex, inlineIndex);


        }catch(Exception e){ExceptionMonitor.add(e);}

    }


    public void invalidateColumn(int colIndex, int inlineIndex)
    {
        try{

            if(loaded == false)return;

            // does value file exist ?

            String valueFileName= dataDirectory + "" + Integer.toString(inlineIndex) + lookupStrings[23] ;

            if(!Tools_FileSystem.exists_file(valueFileName)){return;}

            // read values

            int readSize= traceCount * 4 * valueCount;
            ByteBuffer bb= ByteBuffer_Shared.buffer(1, readSize);
            RandomAccessFile raf= new RandomAccessFile(valueFileName, lookupStrings[0]);
            raf.read(bb.array(), 0, readSize);
            raf.close();

            // mark values invalid

            for(int traceIndex = 0; traceIndex< traceCount; traceIndex++)
            {

                int offset= traceIndex * 4 * valueCount;
                offset+= 4 * (2+ colIndex);
                bb.putFloat( offset, -9999);
            }

            // rewrite value file

            raf= new RandomAccessFile(valueFileName, lookupStrings[0]);

            raf.write(bb.array(), 0, readSize);
            raf.close();

            // done

            return;

        }catch(Exception e){ExceptionMonitor.add(e);}

    }


    public Ensemble loadEnsemble(int inlineIndex)
    {
        try{

            Ensemble ensemble= new Ensemble();

            if(loaded == false)return(ensemble);

            // does header file exist ?

            String headerFileName= dataDirectory + "" + Integer.toString(inlineIndex) + lookupStrings[12] ;
            String valueFileName= dataDirectory + "" + Integer.toString(inlineIndex) + lookupStrings[23] ;

            if(!Tools_FileSystem.exists_file(headerFileName)){return(ensemble);}
            if(!Tools_FileSystem.exists_file(valueFileName)){return(ensemble);}

            // read headers

            int sizeHeader= traceCount * 4 * sampleCount;
            int sizeValues= traceCount * 4 * valueCount;

            ByteBuffer bbHeader= ByteBuffer_Shared.buffer(0, sizeHeader);
            ByteBuffer bbValues= ByteBuffer_Shared.buffer(1, sizeValues);

            RandomAccessFile raf= new RandomAccessFile(headerFileName, lookupStrings[0]);
            raf.read(bbHeader.array(), 0, sizeHeader);
            raf.close();

            raf= new RandomAccessFile(valueFileName, lookupStrings[0]);
            raf.read(bbValues.array(), 0, sizeValues);
            raf.close();


            // create header columns

            float[] sampleValues= new float[sampleCount];

            int colInlineNum= ensemble.dictionary().addEntry(lookupStrings[20],lookupStrings[11], DataType.Int);
            int colCrosslineNum= ensemble.dictionary().addEntry(lookupStrings[18],lookupStrings[4], DataType.Int);
            int colX= ensemble.dictionary().addEntry(lookupStrings[18],lookupStrings[1], DataType.Double);
            int colY= ensemble.dictionary().addEntry(lookupStrings[18],lookupStrings[19], DataType.Double);

            int numColValues= 4;
            int[] columnValues= new int[numColValues+2];
            int colIndex= 0;

            columnValues[0]= ensemble.dictionary().addEntry(lookupStrings[18],lookupStrings[16], DataType.Double);
            columnValues[1]= ensemble.dictionary().addEntry(lookupStrings[18],lookupStrings[14], DataType.Double);

            for(; colIndex< numColValues; colIndex++)
            {
                String colName= Pecos.getColNameHorizon(colIndex+1);
                columnValues[colIndex + 2]= ensemble.dictionary().addEntry(lookupStrings[18],colName, DataType.Double);
            }

            // calc min max

            float traceValueMin= Float.MAX_VALUE;
            float traceValueMax= Float.MIN_VALUE;

            // read traces

            for(int traceIndex = 0; traceIndex< traceCount; traceIndex++)
            {
                EnsembleTrace trace= ensemble.addTrace();
                Column_Abstract traceHeader= trace.header();
                traceHeader.putInt(colInlineNum, inlineIndex);
                traceHeader.putInt(colCrosslineNum, traceIndex + getCrosslineMin());

                // get x and y

                double x= surveyGrid.getWorldX(inlineIndex, traceIndex + getCrosslineMin());
                double y= surveyGrid.getWorldY(inlineIndex, traceIndex + getCrosslineMin());
                traceHeader.putDouble(colX, x);
                traceHeader.putDouble(colY, y);

                int offset= traceIndex * 4 * sampleCount;

                for(int sampleIndex= 0; sampleIndex<sampleCount; sampleIndex++)
                    sampleValues[sampleIndex]= bbHeader.getFloat(offset+ sampleIndex*4);

                offset= traceIndex * 4 * valueCount;

                for(colIndex= 0; colIndex< numColValues+2; colIndex++)
                {
                    float val= bbValues.getFloat(colIndex * 4 + offset);
                    traceHeader.putDouble(columnValues[colIndex], val);
                }

                float traceValue= meanAbs(sampleValues);
                traceValueMin= Math.min(traceValueMin, traceValue);
                traceValueMax= Math.max(traceValueMax, traceValue);

                trace.data().insertArray(sampleValues, sampleCount);
                trace.data().setFirstSampleCoord(firstSampleCoord);
                trace.data().setSampleInterval(sampleInterval);
            }


            // create pick plot data

            String colName= Pecos.getColNameHorizon(1);
            ensemble.pickPlotData().add(colName, Color.black, 5, Java2D_PointSymbol.FilledSquare);

            colName= Pecos.getColNameHorizon(2);
            ensemble.pickPlotData().add(colName, Color.magenta, 5, Java2D_PointSymbol.FilledSquare);

            colName= Pecos.getColNameHorizon(3);
            ensemble.pickPlotData().add(colName, Color.cyan, 5, Java2D_PointSymbol.FilledSquare);

            colName= Pecos.getColNameHorizon(4);
            ensemble.pickPlotData().add(colName, Color.black, 5, Java2D_PointSymbol.FilledSquare);


            // done

            return(ensemble);

        }catch(Exception e){ExceptionMonitor.add(e);}

        return(null);
    }

    // accessors

    public int getCrosslineMin(){return surveyGrid.crosslineMin();}

    public int getInlineMin(){return surveyGrid.inlineMin();}

    public int getInlineMax(){return surveyGrid.inlineMax();}

    public ExecutionFlags getSurveyGrid(){return surveyGrid;}

    private static final String[] lookupStrings;

    // decodes the lookup strings
    static {
        String[] decoded = new String[24];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char partLength = '\u0002';
        int position = -1;
        outer: while (true) {
            int baseKey = 31;
            position++;
            String part = encoded.substring(Math.min(position, encoded.length()), Math.min(position + partLength, encoded.length()));
            int phase = -1;
            while (true) {
                int currentPhase = phase;
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int key = baseKey;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (currentPhase) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += partLength) < encodedLength) {
                                    partLength = encoded.charAt(position);
                                    break;
                                }
                                lookupStrings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += partLength) < encodedLength) {
                                    partLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                partLength = '\r';
                                position = -1;
                                break;
                        }
                        baseKey = 62;
                        position++;
                        part = encoded.substring(Math.min(position, encoded.length()), Math.min(position + partLength, encoded.length()));
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 33;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 42;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 69;
                            break;
                        default:
                            mask = 22;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
    }

}
