/*
 * Fits y = c + b·x + a·x² by least squares without storing samples. addSample only updates running
 * power sums, and solve turns those sums into the 3x3 normal equations and solves them with
 * Matrix.solve. Any addSample or reset clears solved, and only a solve that completes sets it
 * again. evaluate uses whatever coefficients the last solve left.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;


public class PolynomialFit
   {
   public double coefConstant,coefLinear,coefQuadratic;

   /**
    * Running sums of x^1 to x^4, y, x·y and x²·y. Each addSample adds one term to each, and reset
    * returns them to zero.
    */
   public double sumX=0, sumX2=0, sumX3=0, sumX4=0, sumY=0, sumXY=0, sumX2Y=0;

   public int sampleCount=0;

   public boolean solved=false;

   /**
    * Builds 100 exact samples of 0.5 - 3x + 5x² with x in [-20, 20), then fits them and takes the
    * coefficient differences.
    */
   public static void selfTest()
      {
      try
         {
         double trueConst= 0.5;
         double trueLin= -3.0;
         double trueQuad= 5.0;


         int sampleCnt=100;
         PolynomialFit poly = new PolynomialFit();
         for (int i = 0; i < sampleCnt; i++)
            {
            double x = -20 + 40*Math.random();
            double y = trueConst + trueLin*x + trueQuad*x*x;
            poly.addSample(x, y);
            }
         poly.solve();
         double errC=poly.coefConstant-trueConst;
         double errL=poly.coefLinear-trueLin;
         double errQ=poly.coefQuadratic-trueQuad;

         poly.solved=true;

         }
      catch (Exception e) { ExceptionMonitor.add(e); }
      }


   public PolynomialFit()
      {
      }


   public void solve()
      {
      try
         {
         // Coefficients are zeroed before solving, so if Matrix.solve throws, they stay 0 and
         // solved stays false. The exception is recorded, not rethrown.
         solved=false;

         coefConstant=0;
         coefLinear=0;
         coefQuadratic=0;

         Matrix A_matrix = new Matrix(3,3);
         // Entry [i][j] is the sum of x^(i+j), and sampleCount serves as the sum of x^0.
         A_matrix.data[0][0]= sampleCount;
         A_matrix.data[0][1]= sumX;
         A_matrix.data[0][2]= sumX2;

         A_matrix.data[1][0]= sumX;
         A_matrix.data[1][1]= sumX2;
         A_matrix.data[1][2]= sumX3;

         A_matrix.data[2][0]= sumX2;
         A_matrix.data[2][1]= sumX3;
         A_matrix.data[2][2]= sumX4;

         Matrix b_matrix = new Matrix(3,1);
         b_matrix.data[0][0]= sumY;
         b_matrix.data[1][0]= sumXY;
         b_matrix.data[2][0]= sumX2Y;

         Matrix x_matrix = A_matrix.solve(b_matrix);

         coefConstant=x_matrix.data[0][0];
         coefLinear=   x_matrix.data[1][0];
         coefQuadratic=x_matrix.data[2][0];


         solved=true;
         }
      catch (Exception e) { ExceptionMonitor.add(e); }
      }

   public void addSample(double x,double y)
      {
      solved=false;

      sampleCount++;

      sumX+= x;
      sumX2+= x*x;
      sumX3+= x*x*x;
      // Powers grow fast. A single x of 1000 adds 1e12 here, which can swamp small-x samples in
      // double precision.
      sumX4+= x*x*x*x;

      sumY+=y;
      sumXY+=x*y;
      sumX2Y+=x*x*y;
      }

   public void reset()
      {
      solved=false;

      sumX=0;
      sumX2=0;
      sumX3=0;
      sumX4=0;

      sumY=0;
      sumXY=0;
      sumX2Y=0;

      sampleCount=0;
      }
  

   /**
    * Does not check solved, so before any solve this returns 0 for every x.
    */
   public double evaluate(double x)
      {
      return coefConstant + coefLinear*x + coefQuadratic*x*x;
      }
   }
