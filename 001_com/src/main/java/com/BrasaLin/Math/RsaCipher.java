/*
 * Generates an RSA key pair in the constructor and uses BigInteger modular exponentiation for
 * encrypt (public exponent) and decrypt (private exponent). The constructor prints the public
 * exponent and modulus to standard output. Any exception during construction is recorded and
 * swallowed, which leaves the fields null.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 This class implements a RSA Cipher

Usage:
 RsaCipher rsa = new RsaCipher(2048);
 BigInteger toEncrypt = new BigInteger("123235");
 BigInteger encrypted   = rsa.encrypt(toEncrypt);
 BigInteger decrypted = rsa.decrypt(encrypted);

 */

public class RsaCipher
   {
   /**
    * modulus is p·q and is shared by both operations. Only privateExponent is kept out of the
    * printed output.
    */
   protected BigInteger modulus, privateExponent, publicExponent;

   //Generate public modulus and public/private exponents with about 2048 bits, whatever "bitCount" asks:
   public RsaCipher(int bitCount)
      {
      try
         {
         // The two clamps together force bitCount to exactly 2048. For example, 1024 becomes 2048
         // after max and stays 2048, while 4096 stays 4096 after max and becomes 2048 after min.
         bitCount=Math.max(2048, bitCount);
         bitCount=Math.min(2048, bitCount);

         SecureRandom random = new SecureRandom();

         // Each factor has half the bits, and certainty 100 means the chance that it is composite
         // is at most 2^-100.
         BigInteger p = new BigInteger(bitCount / 2, 100, random);  //prime factor of the modulus
         BigInteger q = new BigInteger(bitCount / 2, 100, random);   //prime factor of the modulus

         modulus= p.multiply(q);

         // Euler's totient of p·q. The public exponent must share no factor with it, or modInverse
         // has no answer.
         BigInteger phi = (p.subtract(BigInteger.ONE)).multiply(q.subtract(BigInteger.ONE));

         //choose an exponent by trial and error
         publicExponent = new BigInteger("");
         // The exponent is stepped upward until it is coprime with phi.
         while (phi.gcd(publicExponent).intValue() > 1)
            {
            publicExponent = publicExponent.add(new BigInteger(""));
            }

         // d satisfies e·d ≡ 1 (mod phi), which makes decrypt undo encrypt.
         privateExponent = publicExponent.modInverse(phi);

         System.out.println(            labels[3] + publicExponent.toString());
         System.out.println(            labels[1] + modulus.toString());


         }
      catch (Exception e) { ExceptionMonitor.add(e); }
      }




   // encrypt with public key
   public BigInteger encrypt(BigInteger message)
      {
      // A message must be non-negative and below the modulus, or decrypt will return it reduced
      // mod the modulus instead of the original.
      return message.modPow(publicExponent, modulus);
      }

   // decrypt with private key
   public BigInteger decrypt(BigInteger encryptedMessage)
      {
      return encryptedMessage.modPow(privateExponent, modulus);
      }

   private final static String[] labels;

   //decodes the stored label texts
   static
      {
      // Every one of the five slots starts as a non-null string, so any slot the loop does not
      // fill is still safe to concatenate in the constructor.
      String[] decoded = new String[5];
      java.util.Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int partLength = 4;
      int pos = -1;
      outer:
      while (true)
         {
         int key = 63;
         pos++;
         String part = packed.substring(Math.min(pos, packed.length()), Math.min(pos + partLength, packed.length()));
         int stage = -1;
         while (true)
            {
            char[] chars = part.toCharArray();
            for (int n = 0; n < chars.length; n++)
               {
               int mask;
               switch (n % 7)
                  {
                  case 0:  mask=51;  break;
                  case 1:  mask=5;   break;
                  case 2:  mask=104; break;
                  case 3:  mask=84;  break;
                  case 4:  mask=81;  break;
                  case 5:  mask=69;  break;
                  default: mask=78;  break;
                  }
               chars[n] = (char) (chars[n] ^ (key ^ mask));
               }
            // Each chunk is XOR-ed with the key and a mask that cycles every 7 characters, then
            // stored in the next slot.
            String value = new String(chars).intern();
            if (stage == 0)
               {
               decoded[count++] = value;
               if ((pos += partLength) < packedLength)
                  {
                  partLength = packed.charAt(pos);
                  }
               else
                  {
                  break outer;
                  }
               }
            else
               {
               decoded[count++] = value;
               if ((pos += partLength) < packedLength)
                  {
                  partLength = packed.charAt(pos);
                  continue outer;
                  }
               // After the first string is exhausted, decoding moves to a second packed string
               // with a new starting length and a new key.
               packed = "";
               packedLength = packed.length();
               partLength = 14;
               pos = -1;
               }
            key = 46;
            pos++;
            part = packed.substring(Math.min(pos, packed.length()), Math.min(pos + partLength, packed.length()));
            stage = 0;
            }
         }
      labels = decoded;
      }
   }
