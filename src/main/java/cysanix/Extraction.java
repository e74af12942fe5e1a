/*
 * Two string helpers: one splits a path on '/' into its segments, the other finds the word before
 * the first token containing '('.
 */
package cysanix;

import java.util.StringTokenizer;

public class Extraction {
    String[] extractDirInfo(String str)
   {
       int n=0;
       // "/a/b/C.java" gives a, b, C.java; empty segments are dropped.
       StringTokenizer st1 = new StringTokenizer(str, "/");
       n=st1.countTokens();
       String[] dir = new String[n];
       int i=0;
       while(st1.hasMoreTokens()) {
           dir[i++] = st1.nextToken();
       }
       return dir;
   }
   
    // returns the token just before the first one containing "("
    String methodName(String str)
   {
       StringTokenizer st = new StringTokenizer(str);
       String t = "";
       String prev = "";
       String openParen = "(";
       
       while(st.hasMoreTokens()) 
       {
           t=st.nextToken();
           // "void run (int x)" gives "run"; with no '(' the last token is returned, and "" for
           // blank input.
           if(t.contains(openParen))
                  break;
           prev = t;
           
           
       }
       return prev;
   }
}
