/*
 * Scores how alike two code fragments are by the longest common subsequence of their lines, where
 * lines match only if their strings are equal. Each score averages LCS/length over both fragments,
 * so it runs from 0 to 1. The file-based methods hold up to 10000 lines per fragment, skip the
 * first line and drop one or two more before calling findLCS; the array-based methods use the
 * arrays whole.
 */
package cysanix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class textSimilarity {
    
    /**
     * After the skipped first line, the count is cut by one so the last line read is left out.
     * Example: a first line plus 5 lines gives 4 compared lines; if they share an LCS of 4 with an
     * 8-line second fragment, the score is (4/4 + 4/8)/2 = 0.75.
     */
    double textSim(String id1, String id2) throws IOException
    {
        double similarity = 0.0;

        String file1[] = new String[10000];

        String file2[] = new String[10000];

        //fragment 1
        BufferedReader in = new BufferedReader(new FileReader(id1));
        String line = "";

        int cntLine1 = 0;
    
        // omit first line
        line = in.readLine();
    
        // read program code
        while((line = in.readLine()) != null)
        {
            file1[cntLine1++] = line;
            
        }
        // A file with a first line and one more ends at 0 here, and the 0/0 below then yields NaN.
        cntLine1--;        
            
        in.close();
        
        //fragment 2
        in = new BufferedReader(new FileReader(id2));

        int cntLine2 = 0;
    
        // omit first line
        line = in.readLine();
    
        // read program code
        while((line = in.readLine()) != null)
        {
            file2[cntLine2++] = line;
            
        }
        cntLine2--;        
            
        in.close();
        
        String temp_file1[] = new String[cntLine1];
        String temp_file2[] = new String[cntLine2];

        System.arraycopy(file1, 0, temp_file1, 0, cntLine1);
        System.arraycopy(file2, 0, temp_file2, 0, cntLine2);
        
        int result = 0;
        
        result = findLCS(temp_file1, temp_file2);
        double sim_d1 = (double)result / (double)(cntLine1);
        double sim_d2 = (double)result / (double)(cntLine2);
        
        similarity = (sim_d1 + sim_d2)/2.0;
        return similarity;
    }

    /**
     * Fills c so that c[i][j] is the LCS length of the first i lines of A and first j of B:
     * diagonal plus one on a match, the larger neighbour otherwise; c[m][n] is the answer.
     * Example: A=[x,y,z], B=[x,z] gives 2. Memory grows as (m+1)(n+1) ints.
     */
    int findLCS(String A[], String B[])
    {
        int m = A.length;
        int n = B.length;
        
        int c [][] = new int[m+1][n+1];
        
        for (int i = 0; i <= m; i++)
            c[i][0] = 0;
        
        for (int j = 0; j <= n; j++)
            c[0][j] =0;
        
        for (int i = 1; i <= m; i++)
        {
            for (int j = 1; j <= n; j++)
            {
                // Exact string equality, so case and whitespace differences break a match.
                if (A[i-1].equals(B[j-1]))
                    c[i][j] = c[i-1][j-1] + 1;
                else
                    c[i][j] = Math.max(c[i-1][j], c[i][j-1]);
            }
        }
        return c[m][n];
    } //findLCS
    
    /**
     * Same score on arrays used whole; an empty array gives NaN.
     */
    double textSim(String f1[], String f2[]) throws IOException
    {
        double similarity = 0.0;

        int result = 0;
        
        result = findLCS(f1, f2);
        double sim_d1 = (double)result / (double)(f1.length);
        double sim_d2 = (double)result / (double)(f2.length);
        
        similarity = (sim_d1 + sim_d2)/2.0;
        return similarity;
    }
    
    /**
     * Returns how many lines of each fragment fall outside the LCS, as doubles. Example: 5 and 3
     * lines with an LCS of 2 give [3.0, 1.0].
     */
    double[] textSimPattern(String f1[], String f2[]) throws IOException
    {
        double result[] = new double[2];
        
        int common = 0;

        common = findLCS(f1, f2);
        
        result[0] = f1.length - common;
        result[1] = f2.length - common;
        
        return result;
    }
    
    /**
     * Unlike textSim, leaves out both the first and last lines after the skipped one. Example: a
     * first line plus 6 lines gives a count of 4 and copies entries 1 to 4, the second to fifth of
     * those lines.
     */
    double normtextSim(String id1, String id2) throws IOException
    {
        double similarity = 0.0;

        String file1[] = new String[10000];

        String file2[] = new String[10000];

        //fragment 1
        BufferedReader in = new BufferedReader(new FileReader(id1));
        String line = "";

        int cntLine1 = 0;
    
        // omit first line
        line = in.readLine();
    
        // read program code
        while((line = in.readLine()) != null)
        {
            file1[cntLine1++] = line;
            
        }
        cntLine1 = cntLine1 - 2;        
            
        in.close();
        
        //fragment 2
        in = new BufferedReader(new FileReader(id2));

        int cntLine2 = 0;
    
        // omit first line
        line = in.readLine();
    
        // read program code
        while((line = in.readLine()) != null)
        {
            file2[cntLine2++] = line;
            
        }
        cntLine2 = cntLine2 - 2;        
            
        in.close();
        
        String temp_file1[] = new String[cntLine1];
        String temp_file2[] = new String[cntLine2];

        System.arraycopy(file1, 1, temp_file1, 0, cntLine1);
        System.arraycopy(file2, 1, temp_file2, 0, cntLine2);
        
        int result = 0;
        
        result = findLCS(temp_file1, temp_file2);
        double sim_d1 = (double)result / (double)(cntLine1);
        double sim_d2 = (double)result / (double)(cntLine2);
        
        similarity = (sim_d1 + sim_d2)/2.0;
        return similarity;
    }
    
    /**
     * Compares an in-memory fragment, used whole, against a file read as textSim reads it: first
     * line skipped and last line dropped.
     */
    double textSimStrFile(String f1[], String id2) throws IOException {
        double similarity = 0.0;

        String line = "";

        String file2[] = new String[10000];

        //fragment 2
        BufferedReader in = new BufferedReader(new FileReader(id2));

        int cntLine2 = 0;
    
        // omit first line
        line = in.readLine();
    
        // read program code
        while((line = in.readLine()) != null)
        {
            file2[cntLine2++] = line;
            
        }
        cntLine2--;        
            
        in.close();
        
        String temp_file2[] = new String[cntLine2];

        System.arraycopy(file2, 0, temp_file2, 0, cntLine2);
        
        int result = 0;
        
        result = findLCS(f1, temp_file2);
        double sim_d1 = (double)result / (double)(f1.length);
        double sim_d2 = (double)result / (double)(cntLine2);
        
        similarity = (sim_d1 + sim_d2)/2.0;
        return similarity;            
    }
}
