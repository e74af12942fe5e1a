/*
 * Builds clone genealogies across a sequence of versions and prints a classification for each
 * genealogy, followed by totals. main reads SRC_PATH from settings.txt and the version names from
 * SRC_PATH/version.txt, then walks each consecutive pair of versions through its short_report
 * file. It fills three matrices indexed by genealogy row and version: the group id, the change
 * label and the fragment label. Splits are also written to a split_report file per version, and
 * the ids they lead to carry over to the next pair. Once all pairs are read, each row is counted
 * and labelled ICG, CCG or SSG, and ADD_DELETE, ADD, DELETE or SAME.
 */
package cysanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ConstructGen {

    public static void main(String[] args) throws IOException {

        // Holds up to 500 version names in file order; nVersion counts how many were read.
        String[] version_name = new String[500];
        int nVersion = 0;
        String str = "";
        String SRC_PATH = "";
        // A missing settings file only prints a message and leaves SRC_PATH empty, so the version
        // file is then looked up as /version.txt.
        try {
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            in.close();
        } catch (Exception e) {
            System.out.println("Settings file not found!!!");
        }

        try {
            BufferedReader in = new BufferedReader(new FileReader(SRC_PATH + "/version.txt"));

            str = "";
            while (true) {
                str = in.readLine();
                if (str == null) {
                    in.close();
                    break;
                }
                System.out.println(str);
                // The line order decides the pairing: line k is compared with line k+1.
                version_name[nVersion++] = str;
            }
        } catch (Exception e) {

            System.out.println("Version File is not found!");

        }
        final int MAX_GEN = 30000;

        System.out.println(" " + nVersion);
        int gid1;
        // Row g is one genealogy. Column v of genealogyGID holds its group id in version v, while
        // column v of genealogyChange and genealogyFrag describes the step from v to v+1. The id
        // 99999 marks a genealogy that split and 0 one that ended.
        int genealogyGID[][] = new int[MAX_GEN][nVersion];
        String genealogyChange[][] = new String[MAX_GEN][nVersion];
        String genealogyFrag[][] = new String[MAX_GEN][nVersion];

        // Holds the group ids that the previous step's splits led to; dup is how many are stored.
        int duplicate[] = new int[10000];
        int dup = 0;
        // gen is both the number of rows in use and the index of the next free row.
        int gen = 0;
        BufferedWriter sgWriter = null;
        int temp = 0;
        int curVer;



        // Each pass reads the report for versions curVer and curVer+1; with fewer than two
        // versions no report is read.
        for (curVer = 0; curVer < nVersion - 1; curVer++) {

            System.out.println("Opening...." + SRC_PATH + "/" + "short_report" + version_name[curVer] + "_" + version_name[curVer + 1] + ".txt");
            BufferedReader in = new BufferedReader(new FileReader(SRC_PATH + "/" + "short_report" + version_name[curVer] + "_" + version_name[curVer + 1] + ".txt"));

            // In the first step every report line starts a new row, since no genealogy exists yet.
            if (curVer == 0) {
                sgWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "split_report_" + version_name[curVer] + ".txt"));
                while (true) {
                    str = in.readLine();
                    if (str == null) {
                        in.close();
                        sgWriter.close();
                        break;
                    }
                    // The first token is the group id in this version and the second is how many
                    // next-version ids follow.
                    StringTokenizer st = new StringTokenizer(str, " ");
                    gid1 = Integer.parseInt(st.nextToken());
                    genealogyGID[gen][curVer] = gid1;
                    
                    int nGid = Integer.parseInt(st.nextToken());
                    // Example: "12 3 15 16 17" gives the row 99999 in the next column and the
                    // change "split". It writes "12 15", "12 16" and "12 17" to split_report, and
                    // records 15, 16 and 17 in duplicate.
                    if (nGid > 1) {
                        genealogyGID[gen][curVer + 1] = 99999;
                        genealogyChange[gen][curVer] = "split";
                        genealogyFrag[gen++][curVer] = "n/a";
                        for (int d = 0; d < nGid; d++) {
                            sgWriter.write(gid1 + " ");
                            temp = Integer.parseInt(st.nextToken());
                            sgWriter.write(temp + " ");
                            duplicate[dup++] = temp;
                            sgWriter.newLine();
                        }

                    } else if (nGid == 0) {
                        genealogyGID[gen][curVer + 1] = 0;
                        genealogyChange[gen][curVer] = st.nextToken();
                        genealogyFrag[gen++][curVer] = "n/a";

                    } else {
                        genealogyGID[gen][curVer + 1] = Integer.parseInt(st.nextToken());
                        genealogyChange[gen][curVer] = st.nextToken();
                        genealogyFrag[gen++][curVer] = st.nextToken();
                    }
                }

            } else {
                // In later steps the lines are first collected into maps keyed by this version's
                // id, because existing rows must be matched by the id they hold in column curVer.
                sgWriter = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "split_report_" + version_name[curVer] + ".txt"));
            int nGid;
                Map<Integer, Integer> mGid = new HashMap<Integer, Integer>();
                Map<Integer, String> mChange = new HashMap<Integer, String>();
                Map<Integer, String> mFrag = new HashMap<Integer, String>();
                int tempDup[] = new int[10000];
                int tmpDup = 0;

                while (true) {
                    str = in.readLine();

                    if (str == null) {
                        break;
                    }
                 
                    StringTokenizer st = new StringTokenizer(str, " ");
              
                    gid1 = Integer.parseInt(st.nextToken());
                   
                     // A line whose first token is 0 ends the mapped part; it stays in str and
                     // becomes the first of the new genealogies read below.
                     if (gid1 == 0) {
                        break;
                    }
                   
                      nGid = Integer.parseInt(st.nextToken());
                    // These are the same three cases as in the first step, stored in the maps
                    // instead; a repeated gid1 overwrites the earlier entry.
                    if (nGid > 1) {                    
                        mGid.put(gid1, 99999);
                        mChange.put(gid1, "split");
                        mFrag.put(gid1, "n/a");
                        for (int d = 0; d < nGid; d++) {
                            sgWriter.write(gid1 + " ");
                            temp = Integer.parseInt(st.nextToken());
                            sgWriter.write(temp + " ");
                            tempDup[tmpDup++] = temp;
                            sgWriter.newLine();
                        }

                    } else if (nGid == 0) {
                        mGid.put(gid1, 0);
                        mChange.put(gid1, st.nextToken());
                        mFrag.put(gid1, "n/a");
                    } else {
                        
                        mGid.put(gid1, Integer.parseInt(st.nextToken()));
                        mChange.put(gid1, st.nextToken());
                        mFrag.put(gid1, st.nextToken());
                    }
                  
                    

                }
                int i = 0;
       
             
                // Rows whose current id is 0 or 99999 ended or split in an earlier step and are
                // not extended. Every other row takes its next id, change and fragment from the
                // maps, keyed by its current id.
                for (i = 0; i < gen; i++)
                {
                    if (genealogyGID[i][curVer] == 0 || genealogyGID[i][curVer] == 99999) {
                        continue;
                    }
                    
                    genealogyGID[i][curVer + 1] = mGid.get(genealogyGID[i][curVer]);
                    genealogyChange[i][curVer] = mChange.get(genealogyGID[i][curVer]);
                    genealogyFrag[i][curVer] = mFrag.get(genealogyGID[i][curVer]);

                }

                  // remaining lines describe genealogies that appeared in this version
                  while (str != null) {
                     
                    // Only the third token is used, as the new id in version curVer+1. For
                    // example, "0 0 42" adds a row holding 42 in that column with the change
                    // "appeared"; its column curVer stays 0.
                    StringTokenizer st = new StringTokenizer(str, " ");
                    st.nextToken();
                    st.nextToken();
                    gid1 = Integer.parseInt(st.nextToken());
                      genealogyGID[gen][curVer + 1] = gid1;
                    genealogyChange[gen][curVer] = "appeared";
                    genealogyFrag[gen++][curVer] = "n/a";                  
                    str = in.readLine();

                    
                }               
                in.close();
                
                // For each id that the previous step's splits led to, writes that id and its
                // next-version id to this version's split report.
                for (int d = 0; d < dup; d++) {
                    sgWriter.write(duplicate[d] + " " + mGid.get(duplicate[d]));
                    sgWriter.newLine();
                    tempDup[tmpDup] = mGid.get(duplicate[d]);
                }
     
                // The ids reached by this step's splits replace the carried list for the next
                // step.
                System.arraycopy(tempDup, 0, duplicate, 0, tmpDup);
                dup = tmpDup;
                sgWriter.close();
          
            }
           
        }

        // The per-row counters below are reset for each row, while the *_gen counters and split
        // accumulate over all rows.
        int no_change = 0;
        int consistent = 0;
        int inconsistent = 0;
        int ghost = 0;
        int add = 0, delete = 0, add_delete = 0;
        int same = 0;
        int no_gen = 0;
        int con_gen = 0;
        int incon_gen = 0;
        int add_gen = 0, delete_gen = 0, add_delete_gen = 0;
        int same_gen = 0;
        int split = 0;
        for (int i = 0; i < gen; i++) {
            no_change = 0;
            consistent = 0;
            inconsistent = 0;
            ghost = 0;
            add = 0;
            delete = 0;
            add_delete = 0;
            same = 0;

            // Only columns 0 to nVersion-2 hold a step, so the id of the last version is never
            // printed.
            for (int j = 0; j < nVersion - 1; j++) {
                if (genealogyChange[i][j] != null) {
                    // A split counts as inconsistent for the row and also adds to the global split
                    // total; it matches none of the labels in the chain below.
                    if (genealogyChange[i][j].equals("split")) {
                        inconsistent++;
                        split++;
                    }
                    if (genealogyChange[i][j].equals("no_change")) {
                        no_change++;
                    } else if (genealogyChange[i][j].equals("consistent_change")) {
                        consistent++;
                    } else if (genealogyChange[i][j].equals("inconsistent_change")) {
                        inconsistent++;
                    } else if (genealogyChange[i][j].equals("disappeared_inconsistently")) {
                        ghost++;
                    }
                }
                if (genealogyFrag[i][j] != null) {
                    if (genealogyFrag[i][j].equals("deleted")) {
                        delete++;
                    } else if (genealogyFrag[i][j].equals("added")) {
                        add++;
                    } else if (genealogyFrag[i][j].equals("same")) {
                        same++;
                    }
                }
                System.out.print(genealogyGID[i][j] + "\t");
                System.out.print(genealogyChange[i][j] + " ");
                System.out.print(genealogyFrag[i][j] + " ");
            }
            // ICG takes precedence over CCG, which takes precedence over SSG. Example: no_change
            // plus consistent_change gives CCG, and a single inconsistent_change gives ICG. A row
            // with none of these gets no label.
            if (inconsistent > 0 || ghost > 0) {
                System.out.print("---> ICG");
                ++incon_gen;
            } 
            else if (consistent > 0) 
            {
                System.out.print("---> CCG");
                ++con_gen;
            }

            else if (no_change > 0) 
            {
                System.out.print("---> SSG");
                ++no_gen;
            }
            // Added together with deleted gives ADD_DELETE; added with same gives ADD, because
            // added is checked first. If nothing matches, the println after this block ends the
            // line instead.
            if (add > 0 && delete > 0) {
                System.out.println("---> ADD_DELETE");
                ++add_delete_gen;
            } else if (add > 0) {
                System.out.println("---> ADD");
                ++add_gen;
            } else if (delete > 0) {
                System.out.println("---> DELETE");
                ++delete_gen;
            } else if (same > 0) {
                System.out.println("---> SAME");
                ++same_gen;
            }
            System.out.println();
        }

        // The split total counts split steps, not rows.
        System.out.println("NO_CHANGE : " + no_gen);
        System.out.println("CONSISTENT CHANGE" + con_gen);
        System.out.println("INCONSISTENT CHANGE" + incon_gen);
        System.out.println("SAME : " + same_gen);
        System.out.println("ADD" + add_gen);
        System.out.println("DELETE" + delete_gen);
        System.out.println("ADD AND DELETE" + add_delete_gen);
        System.out.println("SPLIT" + split);

    }
}
