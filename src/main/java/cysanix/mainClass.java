/*
 * Traces functions and clone classes across a sequence of releases, one consecutive pair at a
 * time. map reads the base directory from settings.txt and the ordered release names from
 * version.txt. For each pair it loads the functions XML of both releases and each release's method
 * list, grouped by function name. Functions sharing a name are matched through a cascade of
 * path-token and text-similarity tie-breakers, and leftovers are matched by similarity alone; the
 * resulting ID map feeds generateReport and the clone-class comparison. That comparison labels
 * each version-one clone class, writes XML and text reports, and hands a table of lineage numbers
 * from one pair to the next.
 */
package cysanix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class mainClass {

    /**
     * Base directory read from the first line of settings.txt. Every input and output path,
     * including those built in generateReport, is prefixed with it, so map must set it before
     * generateReport runs.
     */
    String SRC_PATH = "";

    /**
     * Runs the whole pipeline for every consecutive pair in version.txt. With fewer than two names
     * the loop body never runs and the success dialog still appears. A missing settings, version
     * or preprocessed file shows a dialog and returns early, leaving the reports of earlier pairs
     * in place.
     */
    public void map(JFrame frame) throws IOException {
        // Taken once, so the execution time printed after each pair is cumulative from the start
        // of the run, in whole seconds after integer division.
        long startTime = System.currentTimeMillis();
        // Holds at most 500 release names; a longer version.txt fails inside the reading try block
        // and ends the run with the same dialog.
        String version_name[] = new String[500];
        int nVersion = 0;
        String line = "";
        try {
            // Only the first line of settings.txt is used, as the base directory.
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            in.close();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Settings file not found!!!");
            return;
        }

        //---------------------------------------------------------------
        //Read the version number---------------------------------------------------------------
        try {
            BufferedReader in = new BufferedReader(new FileReader(SRC_PATH + "/version.txt"));
            line = "";
            while ((line = in.readLine()) != null) {
                System.out.println(line);
                // Each line is one release name, in file order. Pair i compares line i with line
                // i+1, so the order in the file sets the direction of every mapping.
                version_name[nVersion++] = line;
            }
            in.close();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Version File is not found!");
            return;
        }
        //---------------------------------------------------------------


        //---------------------------------------------------------------

        Map<Integer, Integer> srcPrevGID = new HashMap<Integer, Integer>();
        // Next free lineage number. After the first pair's seeding it equals the number of
        // version-one clone classes plus one, and each appeared class takes the current value.
        // srcPrevGID, above, maps a class ID of the pair's first release to its lineage number.
        int nGen = 1;
        int curVer = 0;
        int counter;
        int samePackage;
        //---------------------------------------------------------------
        //Run the mapping in loop for each pair---------------------------------------------------------------
        while (curVer < nVersion - 1) {

            System.out.println("Running " + version_name[curVer] + "--->" + version_name[curVer + 1]);

            // The plain and consistent XML files for both releases must all exist. Any parse
            // failure is reported as missing preprocessing and stops the whole run, not just this
            // pair.
            File fileName1 = new File(SRC_PATH + "/" + version_name[curVer] + "_functions_fix.xml");
            File fileName1n = new File(SRC_PATH + "/" + version_name[curVer] + "_functions-consistent_fix.xml");
            File fileName2 = new File(SRC_PATH + "/" + version_name[curVer + 1] + "_functions_fix.xml");
            File fileName2n = new File(SRC_PATH + "/" + version_name[curVer + 1] + "_functions-consistent_fix.xml");
            // A fresh factory is made for each pair, and one builder from it then parses all four
            // files in turn.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            NodeList n1 = null;
            NodeList n2 = null;
            NodeList n1n = null;
            NodeList n2n = null;
            try {
                // External entities are not resolved while parsing
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // Both features are set on the factory before newDocumentBuilder is called, so the
                // builder created from it carries them.
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                DocumentBuilder db = dbf.newDocumentBuilder();

                // Parse the content and return the Document object
                Document doc = db.parse(fileName1);
                doc.getDocumentElement().normalize();
                Element root = doc.getDocumentElement();

                // Function k of the method list is read back as item k-1 of this list, so the
                // order of source elements must match the numbering used in the methods files.
                n1 = root.getElementsByTagName("source");


                doc = db.parse(fileName1n);
                doc.getDocumentElement().normalize();
                root = doc.getDocumentElement();

                n1n = root.getElementsByTagName("source");

                doc = db.parse(fileName2);
                doc.getDocumentElement().normalize();
                root = doc.getDocumentElement();
                n2 = root.getElementsByTagName("source");


                doc = db.parse(fileName2n);

                doc.getDocumentElement().normalize();
                root = doc.getDocumentElement();
                n2n = root.getElementsByTagName("source");
            } //
            catch (Exception e) {
                e.printStackTrace();
                // The fix files are written by Pre Process Functions.
                JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                return;
            }
            // Indexed by version-one function ID and holding the matched version-two ID, with 0
            // meaning no match. Both kinds of ID must stay below the array length.
            int map[] = new int[240624];
            int mc = 1;
            // Filled during the clone-class pass with lineage numbers for this pair's version-two
            // classes, then becomes srcPrevGID for the next pair.
            Map<Integer, Integer> srcCurGID = new HashMap<Integer, Integer>();


            textSimilarity ts = new textSimilarity();

            //-------------gen1----------------------------
            Map<String, List<String>> m1 = new HashMap<String, List<String>>();
            {

                BufferedReader in = null;
                try {

                    in = new BufferedReader(new FileReader(SRC_PATH + "/" + version_name[curVer]+ "_functions/"+version_name[curVer] + "_methods.txt"));
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                    return;
                }
                line = "";
                counter = 0;
                // Each line is read as whitespace-separated tokens: an ignored first token, the
                // function ID, the function name, a count, then count minus two more tokens. For
                // example, '7 17 foo 4 a b' gives ID 17 under name foo and item '17 a b X X'.
                while ((line = in.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    String fid = st.nextToken();
                    String fnName = st.nextToken();
                    // Only count minus 2 extra tokens are read. A count below 2 makes nDir
                    // negative, so the read loop is skipped and the padding below then adds more
                    // than four X tokens.
                    int nDir = Integer.parseInt(st.nextToken()) - 2;
                    String item = fid;
                    
                    for (int i = 0; i < nDir; i++) {
                        item += " " + st.nextToken();
                    }
                    // Pads every item to at least four tokens after the ID, so the matching step
                    // can always read three tokens. Path strings of short entries then compare
                    // equal only to entries padded the same way.
                    for(;nDir<4;nDir++)
                        item+=" X";
                    
                    // Functions sharing a name are grouped in file order. The later matching walks
                    // each group in that order, so earlier entries win when several candidates
                    // tie.
                    if (m1.containsKey(fnName)) {
                        List<String> items = m1.get(fnName);
                        items.add(item);
                        m1.put(fnName, items);

                    } else {
                        List<String> items = new ArrayList<String>();
                        items.add(item);
                        m1.put(fnName, items);
                    }
                    counter++;
                }
                in.close();
                System.out.println("Method # " + counter);
            }

            //------------- gen 2----------------------------
            int nf1 = counter;
            // nf1, above, is the version-one method count and sizes mft1, so version-one IDs are
            // assumed to run from 1 to that count.
            System.out.println("Starting second version");
            {

                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(SRC_PATH + "/" + version_name[curVer + 1]+ "_functions/"+version_name[curVer + 1] + "_methods.txt"));
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, "Please Pre-process first !!!");
                    return;
                }
                line = "";
                // m2 is local to this block and, like m1, is rebuilt for every pair.
                Map<String, List<String>> m2 = new HashMap<String, List<String>>();
                counter = 0;
                while ((line = in.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(line);
                    st.nextToken();
                    String fid = st.nextToken();
                    String fnName = st.nextToken();
                    int nDir = Integer.parseInt(st.nextToken()) - 2;
                    String item = fid;
                    for (int i = 0; i < nDir; i++) {
                        item += " " + st.nextToken();
                    }
                    for(;nDir<4;nDir++)
                        item+=" X";
                    if (m2.containsKey(fnName)) {
                        List<String> items = m2.get(fnName);
                        items.add(item);
                        m2.put(fnName, items);

                    } else {
                        List<String> items = new ArrayList<String>();
                        items.add(item);
                        m2.put(fnName, items);
                    }
                    counter++;
                }
                in.close();
                // Version-two IDs are likewise assumed to run from 1 to nf2, which sizes mft2.
                int nf2 = counter;
                System.out.println("Method # " + counter);
                //------------------------------------------------
//Perform the mapping in the following section
                Set set = m1.entrySet();
                // Get an iterator
                Iterator iter = set.iterator();
                int sameMethod = 0;
                // mft1 and mft2 record the IDs already taken on each side. Slot 0 also gets set
                // whenever a search ends with no match; the reports scan from 1, so that slot
                // never shows up there.
                boolean mft1[] = new boolean[nf1 + 1];
                boolean mft2[] = new boolean[nf2 + 1];
                // Only names present in both releases go through this cascade. Functions whose
                // name exists on one side only stay unmarked and are left for the similarity pass
                // after it.
                while (iter.hasNext()) {
                    Map.Entry me = (Map.Entry) iter.next();
                    // Get the items from map
                    if (m2.containsKey(me.getKey())) {
                        List<String> candidate1 = m1.get(me.getKey());
                        int sizePt1 = candidate1.size();

                        sameMethod += sizePt1;

                        int id1[] = new int[sizePt1];
                        String fN1[] = new String[sizePt1];
                        String pN1[] = new String[sizePt1];
                        String ppN1[] = new String[sizePt1];
                        String path1[] = new String[sizePt1];
                        int t1 = 0;
                        // Splits each stored item back into its ID and the three tokens after it.
                        // path1 keeps everything after the ID, leading space included, and is used
                        // for exact path comparison.
                        for (String s : candidate1) {
                            int ind = s.indexOf(' ');
                            path1[t1] = s.substring(ind);
                            StringTokenizer pt = new StringTokenizer(s);
                            id1[t1] = Integer.parseInt(pt.nextToken());
                            fN1[t1] = pt.nextToken();
                            pN1[t1] = pt.nextToken();
                            ppN1[t1++] = pt.nextToken();
                        }
                        List<String> candidate2 = m2.get(me.getKey());
                        int sizePt2 = candidate2.size();

                        int id2[] = new int[sizePt2];
                        String fN2[] = new String[sizePt2];
                        String pN2[] = new String[sizePt2];
                        String ppN2[] = new String[sizePt2];
                        String path2[] = new String[sizePt2];
                        int t2 = 0;
                        for (String s : candidate2) {
                            int ind = s.indexOf(' ');
                            path2[t2] = s.substring(ind);

                            StringTokenizer pt = new StringTokenizer(s);
                            id2[t2] = Integer.parseInt(pt.nextToken());
                            fN2[t2] = pt.nextToken();
                            pN2[t2] = pt.nextToken();
                            ppN2[t2++] = pt.nextToken();
                        }
                        // With one function of that name on each side, the pair is mapped
                        // directly, with no path or text check.
                        if (t1 == 1 && t2 == 1) {

                            int sid1 = id1[0];
                            int sid2 = id2[0];
                            map[sid1] = sid2;
                            mc++;
                            mft1[sid1] = true;
                            mft2[sid2] = true;
                            continue;

                        }

                        int mapFound = 0;

                        // First pass: each version-one candidate takes the first version-two
                        // candidate, not yet taken, whose whole padded path string is identical.
                        // mapFound counts these matches.
                        for (int m = 0; m < t1; m++) {
                            for (int n = 0; n < t2; n++) {
                                // The break stops at the first hit, so each version-one candidate
                                // takes at most one partner here. The mft2 check keeps a
                                // version-two candidate from being taken twice.
                                if (path1[m].equals(path2[n]) && !mft2[id2[n]]) {
                                    map[id1[m]] = id2[n];
                                    mft1[id1[m]] = true;
                                    mft2[id2[n]] = true;
                                    mapFound++;

                                    break;
                                }


                            }
                        }

                        // Version-one candidates still unmatched fall through to tie-breakers on
                        // the first, second and third path token in turn, narrowing the candidate
                        // set at each level.
                        if (mapFound < t1 ) {

                            for (int m = 0; m < t1; m++) {




                                // Candidates matched by path are skipped. Each remaining one runs
                                // the tie-breakers against the version-two candidates still free
                                // at that moment, so earlier list entries get first pick.
                                if (!mft1[id1[m]]) {
                                    int sameFile = 0;
                                    boolean sF[] = new boolean[t2];

                                    int sameFileID1, sameFileID2;
                                    sameFileID1 = sameFileID2 = 0;
                                    // Collects free version-two candidates whose first token
                                    // equals this function's first token. sF marks them for the
                                    // later levels, and sameFileID2 ends up holding the last one
                                    // found.
                                    for (int n = 0; n < t2; n++) {
                                        if (!mft2[id2[n]]) {
                                            if (fN1[m].equals(fN2[n])) {
                                                sameFileID1 = id1[m];
                                                sameFileID2 = id2[n];
                                                sameFile++;
                                                sF[n] = true;
                                            }

                                        }
                                    }
                                    // Exactly one candidate shares the first token, so it is taken
                                    // without any text comparison.
                                    if (sameFile == 1) {

                                        map[sameFileID1] = sameFileID2;
                                        if (sameFileID1 != 0) {
                                            mc++;
                                        }
                                        mft1[sameFileID1] = true;
                                        mft2[sameFileID2] = true;
                                    }

                                    if (sameFile == 0) {

                                        // No candidate shares the first token, so every free
                                        // candidate is scored by text similarity and only a score
                                        // above 0.4 can win. The comparison is strictly greater,
                                        // so on a tie the earlier candidate stays.
                                        double maxSim = .4;
                                        double curSim = 0.0;
                                        int mapID1, mapID2;
                                        mapID1 = id1[m];
                                        mapID2 = 0;
                                        for (int n = 0; n < t2; n++) {
                                            int PCID2 = id2[n];
                                            if (!mft2[PCID2]) {
                                                // Compares the trimmed source text of the two
                                                // functions line by line, using each ID minus one as
                                                // the index into that release's source elements.
                                                curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));



                                                if (curSim > maxSim) {
                                                    maxSim = curSim;
                                                    mapID2 = PCID2;
                                                }
                                            }
                                        }
                                        // If nothing beat the threshold, mapID2 is still 0. The
                                        // version-one function is then recorded as mapped to 0 and
                                        // still marked taken, so the later similarity pass skips
                                        // it.
                                        map[mapID1] = mapID2;
                                        if (mapID1 != 0) {
                                            mc++;
                                        }
                                        mft1[mapID1] = true;
                                        mft2[mapID2] = true;
                                    } else if (sameFile > 1) {

                                        // Several candidates share the first token, so the second
                                        // token narrows them, counting only candidates also marked
                                        // in sF.
                                        samePackage = 0;
                                        boolean sP[] = new boolean[t2];
                                        sameFileID1 = sameFileID2 = 0;
                                        for (int n = 0; n < t2; n++) {

                                            if (!mft2[id2[n]]) {
                                                if (pN1[m].equals(pN2[n])) {
                                                    if (sF[n]) {
                                                        sameFileID1 = id1[m];
                                                        sameFileID2 = id2[n];
                                                        samePackage++;
                                                        sP[n] = true;
                                                    }

                                                }

                                            }
                                        }

                                        if (samePackage == 1) {
                                            map[sameFileID1] = sameFileID2;
                                            mc++;
                                            mft1[sameFileID1] = true;
                                            mft2[sameFileID2] = true;

                                        } else if (samePackage == 0) {

                                            // Starting at 0.0, any positive score wins among the
                                            // sF candidates. If every score is 0, the function
                                            // maps to 0 and is still marked taken.
                                            double maxSim = 0.0;
                                            double curSim = 0.0;
                                            int mapID1, mapID2;

                                            mapID1 = id1[m];
                                            mapID2 = 0;
                                            for (int n = 0; n < t2; n++) {
                                                int PCID2 = id2[n];
                                                if (!mft2[PCID2]) {
                                                    if (sF[n]) {
                                                        curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));

                                                        if (curSim > maxSim) {
                                                            maxSim = curSim;
                                                            mapID2 = PCID2;
                                                        }
                                                    }
                                                }
                                            }
                                            map[mapID1] = mapID2;
                                            if (mapID1 != 0) {
                                                mc++;
                                            }
                                            mft1[mapID1] = true;
                                            mft2[mapID2] = true;

                                        }
                                        else if (samePackage > 1) {

                                            // Several candidates still share both tokens, so the
                                            // third token narrows further, keeping only candidates
                                            // marked in both sF and sP.
                                            int sameParPackage = 0;
                                            boolean sPP[] = new boolean[t2];
                                            sameFileID1 = sameFileID2 = 0;
                                            for (int n = 0; n < t2; n++) {

                                                if (!mft2[id2[n]]) {
                                                    if (ppN1[m].equals(ppN2[n])) {
                                                        if (sF[n]) {
                                                            if (sP[n]) {
                                                                sameFileID1 = id1[m];
                                                                sameFileID2 = id2[n];
                                                                sameParPackage++;
                                                                sPP[n] = true;
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                            // A single candidate sharing all three tokens is taken
                                            // directly.
                                            if (sameParPackage == 1) {
                                                map[sameFileID1] = sameFileID2;
                                                mc++;
                                                mft1[sameFileID1] = true;
                                                mft2[sameFileID2] = true;

                                            } else if (sameParPackage == 0) {

                                                // No candidate shares the third token, so similarity
                                                // chooses among those that passed the first two
                                                // levels, and any positive score is enough.
                                                double maxSim = 0.0;
                                                double curSim = 0.0;
                                                int mapID1, mapID2;
                                                mapID1 = id1[m];
                                                mapID2 = 0;
                                                for (int n = 0; n < t2; n++) {
                                                    int PCID2 = id2[n];

                                                    if (!mft2[PCID2]) {
                                                        if (sF[n]) {
                                                            if (sP[n]) {


                                                                curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));




                                                                if (curSim > maxSim) {
                                                                    maxSim = curSim;
                                                                    mapID2 = PCID2;
                                                                }
                                                            }
                                                        }

                                                    }

                                                }
                                                map[mapID1] = mapID2;
                                                if (mapID1 != 0) {
                                                    mc++;
                                                }
                                                mft1[mapID1] = true;
                                                mft2[mapID2] = true;
                                            }
                                            else if (sameParPackage > 1) {

                                                // The third token still leaves several candidates,
                                                // so text similarity picks among those marked in sF,
                                                // sP and sPP, again with any positive score enough.
                                                double maxSim = 0.0;
                                                double curSim = 0.0;
                                                int mapID1, mapID2;
                                                mapID1 = id1[m];
                                                mapID2 = 0;

                                                for (int n = 0; n < t2; n++) {
                                                    int PCID2 = id2[n];
                                                    if (!mft2[PCID2]) {
                                                        if (sF[n]) {
                                                            if (sP[n]) {
                                                                if (sPP[n]) {
                                                                    curSim = ts.textSim(n1.item(mapID1 - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2 - 1).getFirstChild().getTextContent().trim().split("\n"));

                                                                    if (curSim > maxSim) {
                                                                        maxSim = curSim;
                                                                        mapID2 = PCID2;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                map[mapID1] = mapID2;
                                                if (mapID1 != 0) {
                                                    mc++;
                                                }
                                                mft1[mapID1] = true;
                                                mft2[mapID2] = true;
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }


                // Lists, one per line, each version-one ID that no step of the cascade marked as
                // taken. FileWriter truncates any report left from an earlier run; the version-two
                // report below works the same way.
                BufferedWriter unMappedReportv1 = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "unmapped_report_" + version_name[curVer] + ".txt"));
                counter = 0;
                for (int mp = 1; mp <= nf1; mp++) {
                    if (!mft1[mp]) {
                        unMappedReportv1.write(mp + "");
                        unMappedReportv1.newLine();
                        counter++;
                    }
                }
                unMappedReportv1.close();
                System.out.println("Unmapped Method from version 1 : " + counter);
                counter = 0;
                BufferedWriter unMappedReportv2 = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "unmapped_report_" + version_name[curVer + 1] + ".txt"));
                for (int mp = 1; mp <= nf2; mp++) {
                    if (!mft2[mp]) {
                        unMappedReportv2.write(mp + "");
                        unMappedReportv2.newLine();
                        counter++;
                    }
                }
                unMappedReportv2.close();
                System.out.println("Unmapped Method from version 2 : " + counter);

                //Similarilty rule cgoes here

                BufferedWriter nameChangedReport = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "Name_changed_" + version_name[curVer] + "_" + version_name[curVer + 1]+".html"));
                
                
                // Second chance for version-one functions left unmarked: each is compared with
                // every version-two function still free, and the best score above 0.7 is taken as
                // a renamed match.
                nameChangedReport.write("<pre>");
                for (int m = 1; m <= nf1; m++) {
                    if (!mft1[m]) {
                        double maxSim = 0.7;
                        double curSim = 0.0;

                        int mapID1 = 0;
                        int mapID2 = 0;
                        


                        // The version-one text is split once and reused against every version-two
                        // candidate. Each candidate's text is split afresh for every version-one
                        // function.
                        String frag1[] = n1.item(m - 1).getFirstChild().getTextContent().trim().split("\n");
                        for (int n = 1; n <= nf2; n++) {
                            if (!mft2[n]) {
                                String frag2[] = n2.item(n - 1).getFirstChild().getTextContent().trim().split("\n");

                                curSim = ts.textSim(frag1, frag2);

                                if (curSim > maxSim) {
                                    maxSim = curSim;
                                    mapID1 = m;
                                    mapID2 = n;
                                }
                            }
                        }
                        // A row is written for each function examined. When no candidate beat 0.7,
                        // mapID1 and mapID2 are both still 0, so the row reads 0 0 and the
                        // function stays unmarked.
                        nameChangedReport.write("<a href=\"file://"+SRC_PATH+"/"+version_name[curVer]+"_functions/"+ mapID1 + ".java"+"\">"+mapID1+"</a>\t");
                        nameChangedReport.write(" ");
                        nameChangedReport.write("<a href=\"file://"+SRC_PATH+"/"+version_name[curVer+1]+"_functions/"+ mapID2 + ".java"+"\">"+mapID2+"</a>\t");
                        nameChangedReport.newLine();
                        // Marks both sides taken, so a version-two function claimed here cannot be
                        // offered to a later version-one function.
                        map[mapID1] = mapID2;
                        if (mapID1 != 0) {
                            mc++;
                        }
                        mft1[mapID1] = true;
                        mft2[mapID2] = true;

                    }

                }
                nameChangedReport.write("</pre>");
                nameChangedReport.close();
                System.out.println("Unmapped Method from version 1 : " + counter);

                // Counters for the summary printed at the end of this pair; they restart at zero
                // for each pair.
                int same = 0;
                int consistent = 0;
                int inconsistent = 0;
                int no_change = 0;
                int added = 0;
                int deleted = 0;
                int split = 0;
                int appeared = 0;
                int disappeared = 0;
                int ghost_inconst = 0;
                // Writes the completed function map before the clone-class pass reads it.
                generateReport(map, version_name[curVer], version_name[curVer + 1], nf1);


                // Loads each release's clone classes. hmByGID gives the fragment IDs of each class
                // ID, and hmByPcid is used here to look up the version-two class holding a
                // version-two function ID.
                CloneClassList ccl1 = new CloneClassList();
                ccl1.initialize(new File(SRC_PATH + "/" + version_name[curVer]+"_functions-consistent-clones/" + version_name[curVer]+"_functions-consistent-clones-0.3.xml"));
                Map<Integer, List<Integer>> hmByGID1 = ccl1.getHmByGID();

                CloneClassList ccl2 = new CloneClassList();
                ccl2.initialize(new File(SRC_PATH + "/" + version_name[curVer + 1]+"_functions-consistent-clones/" + version_name[curVer + 1]+"_functions-consistent-clones-0.3.xml"));
                Map<Integer, List<Integer>> hmByGID2 = ccl2.getHmByGID();
                Map<Integer, Integer> hmByPCID2 = ccl2.getHmByPcid();

                ArrayList ccList1 = ccl1.getList();
                ArrayList ccList2 = ccl2.getList();
                Set set1 = hmByGID1.entrySet();

                Iterator it = set1.iterator();

                // Writes two outputs per pair: an XML genealogy report and a short text report
                // with one line per class. Each line reads: version-one class ID, number of
                // version-two classes reached, those IDs, change label, fragment label.
                BufferedWriter out1 = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "report" + version_name[curVer] + "_" + version_name[curVer + 1] + ".xml"));
                out1.write("<genealogies version1=\"" + version_name[curVer] + "\" version2=\"" + version_name[curVer + 1] + "\">");
                out1.newLine();
                BufferedWriter shortReport = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "short_report" + version_name[curVer] + "_" + version_name[curVer + 1] + ".txt"));

                // Flags version-two class IDs reached by a version-one class that has exactly one
                // target; class IDs are assumed to run from 1 to the map size. Targets of a split
                // are never flagged, so they are also written as appeared after the loop.
                boolean secMapTrack[] = new boolean[hmByGID2.size() + 1];
                // Lineage numbers are seeded only on the first pair, as the identity k -> k, and
                // nGen ends just past them. Later pairs carry on from there.
                if (curVer == 0) {
                    for (int k = 1; k < hmByGID1.size() + 1; k++) {
                        srcPrevGID.put(k, k);
                        nGen++;
                    }
                }
                // Follows each version-one clone class through the function map to the version-two
                // classes its fragments landed in.
                while (it.hasNext()) {
                    Map.Entry me = (Map.Entry) it.next();
                    List<Integer> cloneIds = (ArrayList) me.getValue();
                    int cGID = (Integer) me.getKey();
                    // Holds the distinct version-two class IDs reached by this class, with room
                    // for 50; ig counts the entries in use.
                    int mapGID[] = new int[50];
                    int ig = 0;
                    int genID = 0;
                    int PCID1[] = new int[cloneIds.size()];
                    int PCID2[] = new int[cloneIds.size()];
                    int pc = 0;
                    int ghost = 0;


                    // PCID1 and PCID2 keep each fragment's version-one ID and its mapped
                    // version-two ID side by side, with 0 for no match, for the text comparisons
                    // further down.
                    for (int p : cloneIds) {
                        int pcid = p;
                        PCID1[pc] = pcid;
                        int mapPCID = map[pcid];
                        PCID2[pc++] = mapPCID;
                        int mGID = 0;
                        // 999999 marks a fragment that was mapped. The lookup below replaces it
                        // with the version-two class ID when the mapped function belongs to a
                        // class.
                        if (mapPCID != 0) {
                            mGID = 999999;
                        }
                        if (hmByPCID2.get(map[pcid]) != null) {
                            mGID = hmByPCID2.get(map[pcid]);
                        }
                        // A fragment still holding the marker was mapped to a function outside any
                        // clone class. It is counted as a ghost and adds no class ID toward ig.
                        if (mGID == 999999) {
                            ghost++;
                            mGID = 0;
                        }
                        if (mGID != 0) {
                            int k;
                            // Linear search of the IDs gathered so far; k reaching ig means the
                            // class ID is new and is appended. Example: fragments landing in
                            // classes 4, 4 and 9 give mapGID 4, 9 and ig 2.
                            for (k = 0; k < ig && mapGID[k] != mGID; k++) {
                            }
                            if (k == ig) {
                                mapGID[ig++] = mGID;
                            }

                        }

                    }

                    String change = "";
                    String fragment = "";

                    // ig 0 means no fragment reached a version-two class. Two or more ghosts make
                    // the label disappeared_inconsistently and add to both inconsistent totals; a
                    // single ghost leaves plain disappeared.
                    if (ig == 0) {
                        change = "disappeared";
                        if (ghost > 1) {
                            change = "disappeared_inconsistently";
                            inconsistent++;ghost_inconst++;
                        }
                        disappeared++;
                    } 
                    else if (ig == 1) {
                        // Only one genealogy ID is mapped to the current GID
                        change = "changed";
                    } else {
                        //Snipet splitted
                        change = "splitted";
                    }
                    if (ig == 1) {
                        //               Model the fragmentation pattern
                        secMapTrack[mapGID[0]] = true;
                        // Compares the fragment counts of the old class and its single target:
                        // equal gives same, growth gives added, shrinkage gives deleted. Example:
                        // 3 fragments becoming 5 gives added.
                        if (hmByGID1.get(me.getKey()).size() == hmByGID2.get(mapGID[0]).size()) {
                            fragment = "same";
                            same++;
                        } else if (hmByGID1.get(me.getKey()).size() < hmByGID2.get(mapGID[0]).size()) {
                            fragment = "added";
                            added++;
                        } else if (hmByGID1.get(me.getKey()).size() > hmByGID2.get(mapGID[0]).size()) {
                            fragment = "deleted";
                            deleted++;
                        }

                    } else if (ig > 1) {


                        fragment = "n/a";
                        split++;



                    }

                    //                generate pattern
                    boolean change_check = false;
                    int cgs = cloneIds.size();

                    // Holds one row per fragment, filled only for pairs with both IDs nonzero.
                    double tsv[][] = new double[cgs][2];

                    // For a one-target class, only fragment pairs with both IDs nonzero are
                    // compared. If each scores exactly 1.0, or none qualifies, the class is
                    // labelled no_change.
                    if (ig == 1 ) {
                        int nTSV = 0;
                        boolean ch_check = false;

                        // The first pair scoring below 1.0 ends the scan early.
                        for(int cts=0;cts<cgs;cts++)
                        {
                            if(PCID1[cts]!=0 && PCID2[cts]!=0)
                            if(ts.textSim(n1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"),n2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"))<1.0)
                            {
                                ch_check=true;
                                break;
                            }


                        }
                        if (!ch_check) {

                            change = "no_change";
                            no_change++;
                            
                        }else{

                        // Each textSimPattern result is stored as a row. nTSV counts only the
                        // comparable pairs, so rows past nTSV are never read.
                        for (int cts = 0; cts < cgs; cts++) {
                            if(PCID1[cts]!=0 && PCID2[cts]!=0)
                            tsv[nTSV++] = ts.textSimPattern(n1.item(PCID1[cts] - 1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2[cts] - 1).getFirstChild().getTextContent().trim().split("\n"));

                        }

                        //   check Consistency in fragment level change
                        for (int cts = 1; cts < nTSV; cts++) {
                            // Every row's first value must equal the previous row's; the first
                            // difference makes the class inconsistent_change.
                            if (tsv[cts - 1][0] != tsv[cts][0]) {
                                change_check = true;
                                break;
                            }
                        }

                        if (!change_check) {
                            ////           check similarity change pattern
                            boolean consistent_change_check = true;
                            // Rows that agree on the first value must also agree on the second to
                            // give consistent_change; otherwise the label is inconsistent_change.
                            for (int cts = 1; cts < nTSV; cts++) {
                                if (tsv[cts - 1][1] != tsv[cts][1]) {
                                    consistent_change_check = false;
                                    break;
                                }
                            }
                            if (consistent_change_check) {
                                change = "consistent_change";
                                consistent++;

                            } else {
                                change = "inconsistent_change";
                                inconsistent++;
                            }

                        } else {
                            change = "inconsistent_change";
                            inconsistent++;
                        }
                        }

                    } else if (ig > 1) {
                        // Replaces the splitted label, so a class split across several version-two
                        // classes is written as inconsistent_change with fragment n/a.
                        change = "inconsistent_change";
                        inconsistent++;
                    }
                    // Class ID k is read as entry k-1 of the list, so list order must follow the
                    // IDs in hmByGID1.
                    CloneClass cc1 = (CloneClass) ccList1.get(cGID - 1);
                    ArrayList cList1 = cc1.getCloneList();

                    // A class that reached nothing is written with gid 0; otherwise its own
                    // version-one ID serves as gid.
                    if (ig > 0) {
                        genID = cGID;
                    }

                    shortReport.write(cGID + " " + ig + " ");
                    for (int mappedGen = 0; mappedGen < ig; mappedGen++) {
                        shortReport.write(mapGID[mappedGen] + " ");
                    }

                    shortReport.write(change + " " + fragment);
                    shortReport.newLine();
                    ////           Generate XML Here

                    out1.write("<genealogy gid=\"" + genID + "\" clone_type=\"1\" clone_group=\"" + change + "\" fragment=\"" + fragment + "\">");
                    // Each genealogy holds the version-one class with its fragments, then one
                    // class element per version-two target, in mapGID order.
                    out1.newLine();








                    out1.write("<class id=\"" + cGID + "\" nlines=\"" + cc1.getNlines() + "\" nfragments=\"" + cc1.getNfragments() + "\">");
                    out1.newLine();
                    for (int k = 0; k < cList1.size(); k++) {
                        Clone c1 = (Clone) cList1.get(k);
                        out1.write("<source file=\"" + c1.getSourcePath() + "\" startline=\"" + c1.getStartLine() + "\" endline=\"" + c1.getEndLine() + "\" pcid=\"" + c1.getPcid() + "\"></source>");
                        out1.newLine();
                    }
                    out1.write("</class>");
                    out1.newLine();
                    // Each target is looked up at list position ID minus one, as with version one.
                    for (int mappedGen = 0; mappedGen < ig; mappedGen++) {
                        CloneClass cc2 = (CloneClass) ccList2.get(mapGID[mappedGen] - 1);
                        ArrayList cList = cc2.getCloneList();

                        out1.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\"" + cc2.getNfragments() + "\">");
                        out1.newLine();
                        for (int k = 0; k < cList.size(); k++) {
                            Clone c2 = (Clone) cList.get(k);
                            out1.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStartLine() + "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
                            out1.newLine();
                        }


                        out1.write("</class>");
                        out1.newLine();
                        // The version-one class's lineage number, when known, is carried to each
                        // version-two class it maps to. srcCurGID is rebuilt for every pair and
                        // then read as srcPrevGID by the next.
                        if (srcPrevGID.get(cGID) != null) {
                            srcCurGID.put(cc2.getId(), srcPrevGID.get(cGID));
                        }
                    }





                    out1.write("</genealogy>");
                    out1.newLine();
                }
                // Each version-two class not flagged earlier is written as its own appeared
                // genealogy with gid 0, plus a short-report line starting 0 1.
                for (int k = 1; k < (secMapTrack.length); k++) {
                    if (secMapTrack[k] == false) {
                        appeared++;
                        CloneClass cc2 = (CloneClass) ccList2.get(k - 1);
                        ArrayList cList = cc2.getCloneList();
                        out1.write("<genealogy gid=\"0\" clone_type=\"1\" clone_group=\"appeared\" fragment=\"n/a\">");
                        out1.newLine();
                        out1.write("<class id=\"" + cc2.getId() + "\" nlines=\"" + cc2.getNlines() + "\" nfragments=\"" + cc2.getNfragments() + "\">");
                        out1.newLine();
                        for (int l = 0; l < cList.size(); l++) {
                            Clone c2 = (Clone) cList.get(l);
                            out1.write("<source file=\"" + c2.getSourcePath() + "\" startline=\"" + c2.getStartLine() + "\" endline=\"" + c2.getEndLine() + "\" pcid=\"" + c2.getPcid() + "\"></source>");
                            out1.newLine();
                        }

                        shortReport.write("0 1 " + cc2.getId());
                        shortReport.write(" " + "appeared n/a");
                        shortReport.newLine();
                        out1.write("</class>");
                        out1.newLine();
                        out1.write("</genealogy>");
                        out1.newLine();

                        // An appeared class starts a new lineage with the next free number. This
                        // overwrites any number a split gave the same class above.
                        srcCurGID.put(cc2.getId(), nGen);
                        nGen++;




                    }
                }

                out1.write("</genealogies>");
                out1.close();
                shortReport.close();
                long endTime = System.currentTimeMillis();
                System.out.println("Execution time : " + (endTime - startTime) / 1000);
                System.out.println("According to the number of fragments ");
                System.out.println("-------------------------------------------");
                System.out.println("Same : " + same);
                System.out.println("Snippet Added : " + added);
                System.out.println("Snippet Deleted : " + deleted);

                System.out.println("\n\nAccording to the change pattern ");
                System.out.println("-------------------------------------------");
                System.out.println("No Change : " + no_change);
                System.out.println("Consistent : " + consistent);
                System.out.println("Inconsistent: " + inconsistent);
                System.out.println("Ghost .Inconsistent: " + ghost_inconst);
                
                System.out.println("\n\nClone Group Splitted : " + split);
                System.out.println("Clone Group Appeared : " + appeared);
                System.out.println("Clone Group Disappeared : " + disappeared);
                // Hands this pair's lineage table to the next pair, whose first release is this
                // pair's second.
                srcPrevGID = srcCurGID;
                curVer++;

            }
        }
        // Shown only after the last pair; every early return skips it.
        JOptionPane.showMessageDialog(frame, "Successfully Completed!!!");
    }

    /**
     * Writes one HTML link pair and one "id mappedId" text line per version-one function, for IDs
     * 1 up to and including max. A mapped ID of 0 means no match was found.
     */
    void generateReport(int[] map, String version1, String version2, int max) throws IOException {
        // Both files are overwritten for the same pair of release names. Every ID from 1 to max
        // gets a row, unmapped ones included, so map must have at least max+1 slots.
        BufferedWriter outReport = new BufferedWriter(new FileWriter(SRC_PATH + "/" + version1 + "_" + version2 + "_" + "report.html"));
        BufferedWriter outFuncReport = new BufferedWriter(new FileWriter(SRC_PATH + "/" + "fucntion_map_" + version1 + "_" + version2 + ".txt"));
        outReport.write("<pre>");
        for (int i = 1; i <= max; i++) {
                        
            outReport.write("<a href=\"file://"+SRC_PATH+"/"+version1+"_functions/"+ i + ".java"+"\">"+i+"</a>\t");
            outFuncReport.write(i + " ");
            outReport.write(" ");
            // An unmatched ID still links to 0.java in the second release's folder.
            outReport.write("<a href=\"file://"+SRC_PATH+"/"+version2+"_functions/"+ map[i] + ".java"+"\">"+map[i]+"</a>\t");
            outFuncReport.write("" + map[i]);
            outFuncReport.newLine();
            outReport.newLine();
        }
        outReport.write("</pre>");
        outReport.close();
        outFuncReport.close();
    }
}
