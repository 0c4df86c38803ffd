package com.BrasaLin.Math;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

public class PlaneFit 
   {
   //Equation for a plane:  z = Ax + By + c 
   //   3 unknowns:  (A,B,c) - solved for by least squares from the XYZ rows of the table
   //
   //  3 rows (at least!) are required to define a plane

   public double coefX, coefY, intercept;

   protected Table_Abstract table=new Table_Memory();
   protected int xColumn=0, yColumn=0, zColumn=0;

   public PlaneFit()
      {
      try
         {
         xColumn= table.column_append("", DataType.Double);
         yColumn= table.column_append("", DataType.Double);
         zColumn= table.column_append("", DataType.Double);
         }
      catch (Exception e) { ExceptionMonitor.add(e); }
      }

   public double meanAbsoluteResidual() throws Exception
      {
      try
         {
         //see how closely the plane fits the originating data
         double meanAbsError=0;
         double sampleCount=1e-40;  //NEVER zero!

         for (int row=0; row<table.row_count(); row++)
            {
            double x=table.getDouble(row, xColumn);
            double y=table.getDouble(row, yColumn);
            double z=table.getDouble(row, zColumn);

            double zEstimate=coefX*x +coefY*y +intercept;


            double residual=(zEstimate - z);
            meanAbsError += Math.abs(residual);     //Mean Absolute Error  (MAD)

            sampleCount++;
            } 
         meanAbsError= meanAbsError/sampleCount;

         return meanAbsError;
         }
      catch (Exception e) { ExceptionMonitor.add(e); throw e; }
      }

   public double rootMeanSquareResidual() throws Exception
      {
      try
         {
         //see how closely the plane fits the originating data
         double sumSqError=0;
         double sampleCount=1e-40;  //NEVER zero!

         for (int row=0; row<table.row_count(); row++)
            {
            double x=table.getDouble(row, xColumn);
            double y=table.getDouble(row, yColumn);
            double z=table.getDouble(row, zColumn);

            double zEstimate=coefX*x +coefY*y +intercept;


            double residual=(zEstimate - z);
            sumSqError += residual*residual;     // (zEstimate-z)^2     Root Mean Square Error  RMSE  or sqrt(MSE)
            sampleCount++;
            } 
         double MSE= sumSqError/sampleCount;    //MSE = mean square error
         double rootMSE= Math.sqrt(MSE);

         return rootMSE;
         }
      catch (Exception e) { ExceptionMonitor.add(e); throw e; }
      }


   public void fit() throws Exception
      {
      try
         {
         /*
         The least-squares equations in matrix form:

            [  Sum(Xi*Xi)     Sum(Xi*Yi)         Sum(Xi) ]  [A]  =  [   Sum(Xi*Zi)  ]	
            [  Sum(Xi*Yi)     Sum(Yi*Yi)         Sum(Yi) ]  [B]     [   Sum(Yi*Zi)  ]	
            [  Sum(Xi)        Sum(Yi)            Sum(1)  ]  [c]     [   Sum(Zi)     ]	
         */

         if (table.row_count() < 3) throw new Exception(tooFewRowsMessage);

         //Collect sums that will be used in the 3 Least-squares equations
         double sumX=0;
         double sumY=0;
         double sumZ=0;

         double sumXX=0;
         double sumXY=0;
         double sumXZ=0;

         double sumYY=0;
         double sumYZ=0;

         double sumOne=0;

         for (int row=0; row<table.row_count(); row++)
            {
            double X=table.getDouble(row, xColumn);
            double Y=table.getDouble(row, yColumn);
            double Z=table.getDouble(row, zColumn);

            sumOne+=1;

            sumXX+= X*X;
            sumXY+= X*Y;
            sumXZ+= X*Z;

            sumYY+= Y*Y;
            sumYZ+= Y*Z;

            sumX+=X;
            sumY+=Y;
            sumZ+=Z;
            }

         Matrix G= new Matrix(3,3);
         G.data[0][0]= sumXX;
         G.data[0][1]= sumXY;
         G.data[0][2]= sumX;

         G.data[1][0]= sumXY;
         G.data[1][1]= sumYY;
         G.data[1][2]= sumY;

         G.data[2][0]= sumX;
         G.data[2][1]= sumY;
         G.data[2][2]= sumOne;


         Matrix b= new Matrix(3, 1);
         b.data[0][0]= sumXZ;
         b.data[1][0]= sumYZ;
         b.data[2][0]= sumZ;

         Matrix x = G.solve(b);

         coefX= x.data[0][0];
         coefY= x.data[1][0];
         intercept= x.data[2][0];
         }
      catch (Exception e) { ExceptionMonitor.add(e); throw e; }

      com.BrasaLin.Refraction.RefractionModel.getInstance();
      }

   public void addRow(double x, double y,double z)
      {
      try
         {
         int row=table.row_increment();
         table.putDouble(row,xColumn,x);
         table.putDouble(row,yColumn,y);
         table.putDouble(row,zColumn,z);

         }
      catch (Exception e) { ExceptionMonitor.add(e); }
      }

   public void clear()
      {
      try
         {
         table.row_clear(false);
         }
      catch (Exception e) { ExceptionMonitor.add(e); }
      }

   private static final String tooFewRowsMessage;

   //decodes the stored message text
   static
      {
      char[] chars = "".toCharArray();
      for (int n=0; n<chars.length; n++)
         {
         int mask;
         switch (n % 7)
            {
            case 0:  mask=84;  break;
            case 1:  mask=21;  break;
            case 2:  mask=124; break;
            case 3:  mask=59;  break;
            case 4:  mask=31;  break;
            case 5:  mask=113; break;
            default: mask=45;  break;
            }
         chars[n] = (char) (chars[n] ^ (57 ^ mask));
         }
      tooFewRowsMessage = new String(chars).intern();
      }
   }
