/*
 * Walks an ordered list of source versions pair by pair. For each pair it matches every method of
 * one version to a method of the next, then uses that method map to pair code blocks and to follow
 * clone classes across the two versions. Methods are grouped by name and narrowed by exact path,
 * then by the first, second and third path tokens, with textSimilarity breaking ties; a stricter
 * similarity pass then handles leftovers. The array map and the claim flags mft1 and mft2 are
 * shared by all these stages, so the stages must run in order. srcPrevGID and srcCurGID carry a
 * lineage id for each clone class from one pair to the next.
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

public class BlockGen {
    /**
     * Set from the first line of settings.txt at the start of mapBlock and read by generateReport,
     * so generateReport only works after mapBlock has set it.
     */
    String SRC_PATH="";

    /**
     * Runs the whole pipeline for every consecutive pair in version.txt; fr only parents the
     * dialogs. Any missing input makes it return at once, after the earlier pairs have already
     * written their reports and without showing the success dialog.
     */
    public void mapBlock(JFrame fr) throws IOException
    {
        // Taken once for the whole run, so the execution time printed after each pair is
        // cumulative, not per pair.
        long startTime = System.currentTimeMillis();
        String[] version_name;
        // At most 500 version names fit. A longer version.txt overflows the array inside the try
        // below, and its catch then shows the version-file message.
        version_name = new String[500];
        int nVersion=0;
        String str="";
         try {
            // Only the first line is read; it becomes the base directory for every input and
            // output path.
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            this.SRC_PATH = in.readLine();
            in.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(fr,"Settings file not found!!!");
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(SRC_PATH+"/version.txt"));
            str = "";
            // Each line is one version name, kept in file order; pairs are formed from neighbours
            // in that order.
            while((str=in.readLine())!=null)
            {
                System.out.println(str);
                version_name[nVersion++]=str;
            }
            in.close();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(fr,"Version File is not found!");
            return;
        }


       // Maps a version-1 clone class id to its lineage id. It is replaced by srcCurGID at the end
       // of each pair.
       Map<Integer,Integer> srcPrevGID = new HashMap<Integer, Integer>();
        // Next unused lineage id. It keeps growing across pairs and is handed to classes that
        // appear.
        int nGen=1;
        int curVer=0;

        // With fewer than two version names the loop never runs and the success dialog shows
        // straight away.
        while(curVer<nVersion-1)
        {

        System.out.println("Running "+version_name[curVer]+"--->"+version_name[curVer+1]);
        
        File fileName1 = new File(SRC_PATH + "/"+version_name[curVer]+"_functions_fix.xml");
        File fileName1n = new File(SRC_PATH + "/"+version_name[curVer]+"_functions-consistent_fix.xml");
        File fileName2 = new File(SRC_PATH + "/"+version_name[curVer+1]+"_functions_fix.xml");
        File fileName2n = new File(SRC_PATH + "/"+version_name[curVer+1]+"_functions-consistent_fix.xml");

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        NodeList n1 = null, n2 = null,  n1n = null, n2n=null;
        // External entity and external DTD loading are turned off, so each parse reads only the
        // named file. Any of the four parses failing aborts the whole run.
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(fileName1);
            doc.getDocumentElement().normalize();
            Element root = doc.getDocumentElement();
            // Only n1 and n2 are used below. Method id k is the k-th source element, so the code
            // looks it up as item(k-1).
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
        } catch (Exception e) {
            e.printStackTrace();
            // The fix files are written by Pre Process Functions.
            JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!");
            return;
        }
        int[] map;
        // Indexed directly by version-1 method id, with the value being the version-2 id or 0 for
        // none. Every id must be smaller than the array length.
        map=new int[240624];
        int i, mc=1, j = 1, k = 1;
        Map<Integer,Integer> srcCurGID = new HashMap<Integer, Integer>();

        int t1, t2;

        textSimilarity ts = new textSimilarity();
        int m, n;
        BufferedReader in=null;
        try {
            in = new BufferedReader(new FileReader(SRC_PATH+"/"+version_name[curVer]+"_functions/"+version_name[curVer]+"_methods.txt"));
        } catch (Exception e) {
             JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!");
             return;
        }
        str="";
        Map<String,List<String>> m1 = new HashMap<String, List<String>>();
        int counter=0;
        // This read loop sits outside any try. A line with too few tokens throws out of mapBlock,
        // and a bad count token does the same through parseInt.
        while((str=in.readLine())!=null)
        {
            StringTokenizer st = new StringTokenizer(str);
            // The first token is skipped; the second is the method id and the third is the name
            // used for grouping.
            st.nextToken();
            String fid = st.nextToken();
            String fnName = st.nextToken();
            // The fourth token minus 2 is the number of path tokens that follow. For example, "x
            // 17 foo 5 a b c" gives 3, and the loop plus padding below build "17 a b c X".
            int nDir = Integer.parseInt(st.nextToken())-2;
            String item = fid;
            for(i=0;i<nDir;i++)
                item +=" "+st.nextToken();
            // Pads to at least four path tokens with X so the three-token parsing further down
            // never runs out; a count of 2 yields "17 X X X X".
            for(;nDir<4;nDir++)item+=" X";

            // Methods sharing a name in one version end up in one list, in file line order.
            if(m1.containsKey(fnName))
            {
                List<String> a = m1.get(fnName);
                a.add(item);
                m1.put(fnName, a);
            }
            else
            {
                List<String> a = new ArrayList<String>();
                a.add(item);
                m1.put(fnName, a);
            }
            counter++;
        }
        in.close();

        System.out.println("Method # "+counter);
        // Method ids are taken to run from 1 to this line count; the claim arrays are sized from
        // it.
        int nf1 = counter;
        System.out.println("Starting second version");
         try {
            in = new BufferedReader(new FileReader(SRC_PATH+"/"+version_name[curVer+1]+"_functions/"+version_name[curVer+1]+"_methods.txt"));
        } catch (Exception e) {
             JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!");
             return;
        }
        str="";
        Map<String,List<String>> m2 = new HashMap<String, List<String>>();
        counter=0;
        while((str=in.readLine())!=null)
        {
            StringTokenizer st = new StringTokenizer(str);
            st.nextToken();
            String fid = st.nextToken();
            String fnName = st.nextToken();
            int nDir = Integer.parseInt(st.nextToken())-2;
            String item = fid;
            for(i=0;i<nDir;i++)
                item +=" "+st.nextToken();
            for(;nDir<4;nDir++)item+=" X";

            if(m2.containsKey(fnName))
            {
                List<String> a = m2.get(fnName);
                a.add(item);
                m2.put(fnName, a);
            }
            else
            {
                List<String> a = new ArrayList<String>();
                a.add(item);
                m2.put(fnName, a);
            }
            counter++;
        }
        in.close();
        int nf2=counter;
       System.out.println("Method # "+counter);


        Set set = m1.entrySet();

        // Matching is greedy, so which candidate wins can depend on HashMap iteration order across
        // names and on list order within a name.
        Iterator iter = set.iterator();
        int sameMethod=0;

        // mft1/mft2 record which version-1 and version-2 ids are already claimed. Every stage
        // below skips claimed version-2 ids so no target is used twice.
        boolean mft1[]=new boolean[nf1+1];
        boolean mft2[]=new boolean[nf2+1];



            while(iter.hasNext()) {
              Map.Entry me = (Map.Entry)iter.next();

              // Names that exist only in version 1 are left for the similarity pass after the
              // unmapped reports.
              if(!m2.containsKey(me.getKey()))
                  continue;

              List<String> candidate1 = m1.get(me.getKey());

              int sizePt1 = candidate1.size();
              sameMethod +=sizePt1;
              int[] id1 = new int[sizePt1];
              String[] fN1 = new String[sizePt1], pN1 = new String[sizePt1], ppN1 = new String[sizePt1];
              String path1[] =new String[sizePt1];
              t1=0;
              for(String s:candidate1)
              {
                  int ind = s.indexOf(' ');
                  // path1 keeps everything after the id, leading space included, so two paths
                  // compare equal only if all their tokens match, padding included.
                  path1[t1]=s.substring(ind);
                  StringTokenizer pt = new StringTokenizer(s);
                  id1[t1] = Integer.parseInt(pt.nextToken());
                  // fN1 gets the first path token, pN1 the second and ppN1 the third; the
                  // narrowing stages below test them in that order.
                  fN1[t1]=pt.nextToken();
                  pN1[t1]=pt.nextToken();
                  ppN1[t1++]=pt.nextToken();
              }
              List<String> candidate2 = m2.get(me.getKey());

              int sizePt2 = candidate2.size();
              int[] id2 = new int[sizePt2];
              String[] fN2 = new String[sizePt2], pN2 = new String[sizePt2], ppN2 = new String[sizePt2];
              String path2[] = new String[sizePt2];
              t2=0;
              for(String s:candidate2)
              {
                  int ind = s.indexOf(' ');
                  path2[t2]=s.substring(ind);
                  StringTokenizer pt = new StringTokenizer(s);
                  id2[t2] = Integer.parseInt(pt.nextToken());
                  fN2[t2]=pt.nextToken();
                  pN2[t2]=pt.nextToken();
                  ppN2[t2++]=pt.nextToken();
              }
              // A name that occurs once in each version is paired outright, with no path or text
              // check.
              if(t1==1 && t2==1)
              {
                  int sid1 = id1[0];
                  int sid2 = id2[0];
                  map[sid1] = sid2;
                  mc++;

                  mft1[sid1]=true;
                  mft2[sid2]=true;

                  continue;
              }

              int mapFound=0;

              // First pass: for each version-1 entry, the first unclaimed version-2 entry with an
              // identical path wins, and break moves on to the next entry.
              for(m=0;m<t1;m++)
                  for(n=0;n<t2;n++)
                      if(path1[m].equals(path2[n]) && !mft2[id2[n]])
                      {
                          map[id1[m]]=id2[n];
                          mft1[id1[m]]=true;
                          mft2[id2[n]]=true;
                          mapFound++;
                          break;
                      }
              // Some version-1 entries of this name are still unclaimed. Each one goes through
              // token narrowing, and every branch below marks it claimed.
              if(mapFound<t1)
              {
                   for(m=0;m<t1;m++)
                   {
                       if(mft1[id1[m]])
                           continue;

                       int sameFile=0;
                       // sF marks the unclaimed candidates sharing the first path token.
                       // sameFileID1/2 keep the last such candidate, which is used only when the
                       // count is exactly 1.
                       boolean sF[] = new boolean[t2];
                       int sameFileID1=0, sameFileID2=0;

                       for(n=0;n<t2;n++)
                       {
                           if(mft2[id2[n]])continue;
                           if(fN1[m].equals(fN2[n]))
                           {
                               sameFileID1 = id1[m];
                               sameFileID2 = id2[n];
                               sameFile++;
                               sF[n]=true;
                           }
                       }

                       if(sameFile==1)
                       {
                           map[sameFileID1] = sameFileID2;
                           if(sameFileID1!=0) mc++;
                           mft1[sameFileID1]=true;
                           mft2[sameFileID2]=true;
                       }
                       else if(sameFile==0 )
                       {
                           // This is the only branch with a 0.4 floor: a candidate must score
                           // above 0.4. The branches further down start at 0, so any positive
                           // score wins there.
                           double maxSim=0.4, curSim=0.;
                           int mapID1 = id1[m];
                           int mapID2 = 0;
                           for(n=0;n<t2;n++)
                           {
                               int PCID2 =  id2[n];
                               if(mft2[PCID2])
                                       continue;
                               // Compares the two method bodies line by line. Each body is the
                               // text of the first child of the method's source element, trimmed
                               // and split on newlines.
                               curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                               if(curSim>maxSim)
                               {
                                   maxSim = curSim;
                                   mapID2 = PCID2;
                               }
                           }
                           // If nothing beats the floor, mapID2 stays 0. The version-1 method is
                           // still flagged as claimed, so it never reaches the unmapped report or
                           // the 0.7 pass, and only slot 0 of mft2 is set.
                           map[mapID1] = mapID2;
                          if(mapID1!=0) mc++;
                           mft1[mapID1]=true;
                           mft2[mapID2]=true;
                       }
                       else if(sameFile>1)
                       {
                           // With several first-token matches, the count is narrowed to those that
                           // also share the second path token; sP marks them.
                           int samePackage=0;
                           boolean sP[] = new boolean[t2];
                           sameFileID1=0; sameFileID2=0;
                           for(n=0;n<t2;n++)
                           {
                               if(mft2[id2[n]])continue;

                               if(pN1[m].equals(pN2[n]) && sF[n])
                               {
                                   sameFileID1 = id1[m];
                                   sameFileID2 = id2[n];
                                   samePackage++;
                                   sP[n]=true;
                               }
                           }
                           if(samePackage==1)
                           {
                               map[sameFileID1] = sameFileID2;
                               mc++;
                               mft1[sameFileID1]=true;
                               mft2[sameFileID2]=true;
                           }
                           else if(samePackage==0 )
                           {
                               // No second-token match: the best-scoring candidate among the
                               // first-token matches wins.
                               double maxSim=0., curSim=0.;
                               int mapID1 = id1[m];
                               int mapID2 = 0;
                               for(n=0;n<t2;n++)
                               {
                                   int PCID2 =  id2[n];
                                   if(mft2[PCID2])
                                           continue;
                                   
                                   if(sF[n])
                                   {
                                       curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                                       if(curSim>maxSim)
                                       {
                                           maxSim = curSim;
                                           mapID2 = PCID2;
                                       }
                                   }
                               }
                               map[mapID1] = mapID2;
                              if(mapID1!=0) mc++;
                               mft1[mapID1]=true;
                               mft2[mapID2]=true;
                           }
                           else if(samePackage>1)
                           {
                               // Still ambiguous, so narrow again on the third path token among
                               // candidates that passed both earlier tests.
                               int sameParPackage=0;
                               boolean sPP[] = new boolean[t2];
                               sameFileID1=0; sameFileID2=0;
                               for(n=0;n<t2;n++)
                               {
                                   if(mft2[id2[n]])
                                       continue;

                                   if(ppN1[m].equals(ppN2[n]) && sF[n] && sP[n])
                                   {
                                       sameFileID1 = id1[m];
                                       sameFileID2 = id2[n];
                                       sameParPackage++;
                                       sPP[n]=true;
                                   }
                               }
                               if(sameParPackage==1)
                               {
                                   map[sameFileID1] = sameFileID2;
                                   mc++;
                                   mft1[sameFileID1]=true;
                                   mft2[sameFileID2]=true;
                               }
                               else if(sameParPackage==0 )
                               {
                                   // No third-token match: the best score among the first- and
                                   // second-token matches wins, with the same zero-stays-zero
                                   // outcome.
                                   double maxSim=0., curSim=0.;
                                   int mapID1 = id1[m];
                                   int mapID2 = 0;
                                   for(n=0;n<t2;n++)
                                   {
                                       int PCID2 =  id2[n];
                                       if(mft2[PCID2])
                                       {
                                           continue;
                                       }
                                       if(sF[n] && sP[n])
                                       {
                                           curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                                           if(curSim>maxSim)
                                           {
                                               maxSim = curSim;
                                               mapID2 = PCID2;
                                           }
                                       }
                                   }
                                   map[mapID1] = mapID2;
                                   if(mapID1!=0) mc++;
                                   mft1[mapID1]=true;
                                   mft2[mapID2]=true;
                               }
                               else if(sameParPackage>1)
                               {
                                   // Several candidates agree on all three tokens, so text
                                   // similarity alone decides among them.
                                   double maxSim=0., curSim=0.;
                                   int mapID1 = id1[m];
                                   int mapID2 = 0;
                                   for(n=0;n<t2;n++)
                                   {
                                       int PCID2 =  id2[n];
                                       if(mft2[PCID2])
                                               continue;

                                       if(sF[n] && sP[n] && sPP[n])
                                       {
                                           curSim = ts.textSim(n1.item(mapID1-1).getFirstChild().getTextContent().trim().split("\n"), n2.item(PCID2-1).getFirstChild().getTextContent().trim().split("\n"));
                                           if(curSim>maxSim)
                                           {
                                               maxSim = curSim;
                                               mapID2 = PCID2;
                                           }
                                       }
                                   }
                                   map[mapID1] = mapID2;
                                   if(mapID1!=0) mc++;
                                   mft1[mapID1]=true;
                                   mft2[mapID2]=true;
                               }
                           }
                       }
                       
                   }
               }
              
    }
  /* have to check map for unmapped java file and find similarity and map again.*/

    BufferedWriter unMappedReportv1 = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"unmapped_report_"+version_name[curVer]+".txt"));
    // These reports are written before the 0.7 pass below, so they can list methods that pass
    // still pairs.
    counter=0;
     for(int mp=1;mp<=nf1;mp++)
     {
         if(mft1[mp]==false)
         {
             unMappedReportv1.write(""+mp);
             unMappedReportv1.newLine();
             counter++;
         }
     }
     unMappedReportv1.close();
     System.out.println("Unmapped Method from version 1 : "+counter);

    counter=0;
    BufferedWriter unMappedReportv2 = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"unmapped_report_"+version_name[curVer+1]+".txt"));
     for(int mp=1;mp<=nf2;mp++)
     {
         if(mft2[mp]==false)
         {
             unMappedReportv2.write(""+mp);
             unMappedReportv2.newLine();
             counter++;
         }
     }
     unMappedReportv2.close();
     System.out.println("Unmapped Method from version 2 : "+counter);
    BufferedWriter nameChangedReport = new BufferedWriter(new FileWriter(SRC_PATH+"/"+"Name_changed_"+version_name[curVer]+"_"+version_name[curVer+1]+".html"));
    nameChangedReport.write("<pre>");
    // Second chance for version-1 methods still unclaimed, including names that are missing from
    // version 2. Each is compared against every unclaimed version-2 method.
    for(m=1;m<=nf1;m++)
    {
        if(mft1[m]==false)
        {
            // A stricter 0.7 floor than in name-based matching, since the names no longer have to
            // agree. For example, scores of 0.65 and 0.82 leave the method paired with the 0.82
            // one.
            double maxSim=.7, curSim=0.;
            int mapID1 = 0;
            int mapID2 = 0;

            // Computed once per version-1 method and reused for every comparison.
            String[] frag1 = n1.item(m-1).getFirstChild().getTextContent().trim().split("\n");
            
            for(n=1;n<=nf2;n++)
            {
                if(mft2[n]==false)
                {
                    String[] frag2 = n2.item(n-1).getFirstChild().getTextContent().trim().split("\n");

                    curSim = ts.textSim(frag1,frag2);

                    if(curSim>maxSim)
                    {
                        maxSim=curSim;
                        mapID1 = m;
                        mapID2 = n;
                    }
                }
            }
            
            // When no score passes 0.7, both ids are 0, so the line links to 0.java on both sides.
            nameChangedReport.write("<a href=\"file://"+SRC_PATH +"/"+version_name[curVer]+"_functions/"+mapID1+".java\">"+mapID1+"</a>\t");
            nameChangedReport.write(" ");
            nameChangedReport.write("<a href=\"file://"+SRC_PATH +"/"+version_name[curVer+1]+"_functions/"+mapID2+".java\">"+mapID2+"</a>\t");

            nameChangedReport.newLine();
            
            // mapID1 is either m or 0. When it is 0, only slot 0 of map, mft1 and mft2 is written,
            // and method m stays unclaimed.
            map[mapID1] = mapID2;

            if(mapID1!=0) mc++;
            mft1[mapID1]=true;
            mft2[mapID2]=true;
        }
    }
    nameChangedReport.write("</pre>");
    nameChangedReport.close();
        
        /* ---------------------BLOCK MAPPING STARTS HERE --------------*/

       block b = new block();

        File bFileName1 = new File(SRC_PATH + "/"+version_name[curVer]+"_blocks_fix.xml");

        dbf = DocumentBuilderFactory.newInstance();
        NodeList bNodeList1 = null ;
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(bFileName1);
            doc.getDocumentElement().normalize();
            Element root = doc.getDocumentElement();
            bNodeList1 = root.getElementsByTagName("source");
        } catch (Exception e) {
            e.printStackTrace();
            // The blocks fix files are written by Pre Process Blocks.
            JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!");
            return;
        }

        // As used below, the result is keyed by version-1 method id, and each list holds that
        // method's version-1 block ids.
        Map<Integer,List<Integer>> b1 = b.ClassifyBlocks(n1, bNodeList1, fr);



        File bFileName2 = new File(SRC_PATH + "/"+version_name[curVer+1]+"_blocks_fix.xml");

        dbf = DocumentBuilderFactory.newInstance();
        NodeList bNodeList2 = null ;
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(bFileName2);
            doc.getDocumentElement().normalize();
            Element root = doc.getDocumentElement();
            bNodeList2 = root.getElementsByTagName("source");
        } catch (Exception e) {
            e.printStackTrace();
            // The blocks fix files are written by Pre Process Blocks.
            JOptionPane.showMessageDialog(fr,"Please Pre-process first !!!");
            return;
        }

        // Keyed the same way, but by version-2 method id, holding version-2 block ids.
        Map<Integer,List<Integer>> b2 = b.ClassifyBlocks(n2, bNodeList2, fr);

        // Indexed by version-1 block id from 1 up; each slot holds a version-2 block id, or 0 if
        // the block was not paired.
        int[] blkMap = new int[bNodeList1.getLength()+1];

        System.out.println(b1);
        System.out.println(b2);
        set = b1.entrySet();
         Iterator bit = set.iterator();
         System.out.println("Number of blocks : "+blkMap.length);
        while(bit.hasNext())
        {
            Map.Entry me = (Map.Entry)bit.next();
            int cf= (Integer) me.getKey();

            List<Integer>bList1= b1.get(cf);
            // Looked up before the zero check, so for an unmapped method this is the list under
            // key 0 and is only printed.
            List<Integer>bList2= b2.get(map[cf]);
            System.out.println(bList1 +"--->"+ bList2);

            // A deleted or unmapped method has no counterpart: its blocks stay 0.
            if(map[cf]==0) continue;

            // Only methods whose bodies score above 0.9999, that is practically identical text,
            // get their blocks paired; all others keep 0.
            if(ts.textSim(n1.item(cf-1).getFirstChild().getTextContent().trim().split("\n"),n2.item(map[cf]-1).getFirstChild().getTextContent().trim().split("\n"))> 0.9999)
            {

                // Blocks are paired by position, so this relies on bList2 holding at least as many
                // entries as bList1, in the same order.
                for(j=0;j<bList1.size();j++)
                {
                    blkMap[bList1.get(j)] = bList2.get(j);
                
                }
            System.out.println("Passed");
            }

        }
        System.out.println("Passed");
        // Slot 0 is skipped because block ids start at 1.
        for(int bm =1;bm<blkMap.length;bm++)
        {
            System.out.println(bm+"->"+blkMap[bm]);
        }
        /* ------------- BLOCK MAPPING ENDS HERE ----------*/

     System.out.println("Unmapped Method from version 1 : "+counter);

        /* function mapping has been generated */

        /* Now Looking the classGenerator */
    int same = 0, consistent = 0, inconsistent = 0,no_change=0;
    int added = 0, deleted = 0;
    int split = 0, appeared = 0, disappeared = 0 ;
    int ghost_inconst =0;




// Writes the finished method map for this pair before clone genealogy starts; it uses the same map
// that the clone lookups below read.
generateReport(map, version_name[curVer], version_name[curVer+1], nf1);

            CloneClassList ccl1 = new CloneClassList();
                ccl1.initialize(new File(SRC_PATH + "/"+version_name[curVer]+"_functions-consistent-clones/"+version_name[curVer]+"_functions-consistent-clones-0.3.xml"));
                // As used below, this maps each version-1 clone class id to the method ids (pcids)
                // of its members.
                Map<Integer,List<Integer>> hmByGID1 = ccl1.getHmByGID();

                
                CloneClassList ccl2 = new CloneClassList();
                ccl2.initialize(new File(SRC_PATH + "/"+version_name[curVer+1]+"_functions-consistent-clones/"+version_name[curVer+1]+"_functions-consistent-clones-0.3.xml"));
                Map<Integer,List<Integer>> hmByGID2 = ccl2.getHmByGID();
                // As used at its lookups, this gives the version-2 class id for a version-2 method
                // id, or null for a method in no class.
                Map<Integer,Integer> hmByPCID2 = ccl2.getHmByPcid();

                // Clone class with id g sits at position g-1 in these lists.
                ArrayList ccList1 = ccl1.getList();
                ArrayList ccList2 = ccl2.getList();
                CloneClass cc1, cc2;

                set = hmByGID1.entrySet();
 
                Iterator it = set.iterator();

                BufferedWriter out1 = new BufferedWriter(new FileWriter(SRC_PATH + "/"+"report"+version_name[curVer]+"_"+version_name[curVer+1]+".xml"));
                out1.write("<genealogies version1=\""+version_name[curVer]+"\" version2=\""+version_name[curVer+1]+"\">");
                out1.newLine();
                BufferedWriter shortReport = new BufferedWriter(new FileWriter(SRC_PATH + "/"+"short_report"+version_name[curVer]+"_"+version_name[curVer+1]+".txt"));
                // Indexed by version-2 class id. A slot is set only when a version-1 class leads
                // to exactly that one class; the targets of a split stay unset and are later
                // written as appeared.
                boolean[] secMapTrack = new boolean[hmByGID2.size()+1];

                // Only the first pair seeds srcPrevGID with identity ids. nGen ends one past the
                // seeded count and carries on across pairs, so classes that appear later get ids
                // after them.
                if(curVer==0)
                {
                    for(k=1;k<hmByGID1.size()+1;k++)
                    {
                        srcPrevGID.put(k,k);
                        nGen++;
                    }
                }

                // One genealogy per version-1 clone class, traced through map into version-2
                // classes.
                while(it.hasNext()) {
                    
                    Map.Entry me = (Map.Entry)it.next();

                    List<Integer> a = (ArrayList)me.getValue();
                    int cGID = (Integer)me.getKey();

                    // Holds the distinct version-2 class ids the members lead to, ig of them. More
                    // than 50 distinct targets overflow it.
                    int mapGID[]= new int[50];

                    int ig=0, genID=0;

                    
                    int PCID1[]= new int[a.size()], PCID2[]= new int[a.size()];
                    int pc=0;
                    int ghost=0;
                    for(Integer p:a)
                    {
                        int pcid = p;
                        PCID1[pc]=pcid;
                        int mapPCID = map[pcid];
                        PCID2[pc++]=mapPCID;

                        int mGID=0;
                        // 999999 marks a member that is mapped but, if the lookup finds nothing,
                        // sits in no version-2 class. Example: members 10, 11 and 12 map to 20, 21
                        // and 0, and only 20 is in class 3. Then mapGID is {3}, ghost is 1, and
                        // member 12 is ignored.
                        if(mapPCID!=0) mGID=999999;
                        if(hmByPCID2.get(map[pcid])!=null)mGID= hmByPCID2.get(map[pcid]);

                        if(mGID==999999)
                        {
                            ghost++;
                            mGID=0;
                        }
                        if(mGID!=0)
                        {

                        // A linear search keeps mapGID free of duplicates; k equal to ig means the
                        // class id was not yet listed.
                        for(k=0;k<ig;k++)if(mapGID[k]==mGID)break;
                        if(k==ig)mapGID[ig++]=mGID;
                        }
                    }

                    String change="";
                    String fragment="";
                    if(ig==0)
                    {
                        change = "disappeared";
                        // Two or more mapped members outside every version-2 class turn a
                        // disappearance into an inconsistent one.
                        if(ghost>1){ change = "disappeared_inconsistently";inconsistent++;ghost_inconst++;}
                        disappeared++;
                        
                    }
                    else if(ig==1) {
                        change="changed";

                        }
                    else{ change="splitted";

                    }
                    if(ig==1)
                        {
                        secMapTrack[mapGID[0]] = true;
                        // Compares member counts of the two classes; 3 members against 4 gives
                        // added and 4 against 3 gives deleted.
                        if(hmByGID1.get(me.getKey()).size() == hmByGID2.get(mapGID[0]).size())
                        {fragment="same";same++;}
                        else if(hmByGID1.get(me.getKey()).size() < hmByGID2.get(mapGID[0]).size()){fragment="added";added++;}
                        else if(hmByGID1.get(me.getKey()).size() > hmByGID2.get(mapGID[0]).size()){fragment="deleted";deleted++;}
                        }
                    else if(ig>1){fragment="n/a";split++;}

                    boolean change_check = false;
                    int cgs = a.size();
                    // One row per member pair, each holding the two-entry result of
                    // textSimPattern; only the first nTSV rows are filled.
                    double[][] tsv = new double[cgs][2];
                    if(ig==1){
                        int nTSV=0;
                        boolean ch_check = false;
                        for(int cts = 0;cts<cgs;cts++)
                        {

                            // Pairs with a missing side are skipped in both loops, so they affect
                            // neither the no-change test nor the pattern comparison.
                            if(PCID1[cts]==0 || PCID2[cts]==0) continue;

                            // Any score below 1 means some member body differs, which rules out
                            // no_change.
                            if(ts.textSim(n1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"),n2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"))<1)
                            {
                                ch_check = true;
                                break;
                            }
                        }
                            if(ch_check==false)
                                {
                                    change="no_change"; no_change++;
                                }
                            else
                            {
                        for(int cts = 0;cts<cgs;cts++)
                        {

                            if(PCID1[cts]==0 || PCID2[cts]==0) continue;

                            tsv[nTSV++] = ts.textSimPattern(n1.item(PCID1[cts]-1).getFirstChild().getTextContent().trim().split("\n"),n2.item(PCID2[cts]-1).getFirstChild().getTextContent().trim().split("\n"));
                        }

                        // Exact double equality between neighbours. If every neighbour pair
                        // matches, all rows share the same first entry.
                        for(int cts = 1;cts<nTSV;cts++)
                        {
                            if(tsv[cts-1][0]!=tsv[cts][0] )
                            {change_check = true;
                                break;
                            }
                        }
                        if (change_check == false) {
                            boolean consistent_change_check = true;
                            for(int cts = 1;cts<nTSV;cts++)
                            {
                                if(tsv[cts-1][1]!=tsv[cts][1]){consistent_change_check = false;
                                break;
                            }
                            }
                            // With a single compared pair neither loop runs, so such a class
                            // always counts as consistent_change.
                            if(consistent_change_check) {
                                change = "consistent_change"; consistent++;}
                            else {
                                change = "inconsistent_change"; inconsistent++;
                            }
                        } else {
                            change = "inconsistent_change"; inconsistent++;
                        }
                        }
                    }
                    else if(ig > 1 )
                    {
                        // A class that splits across several version-2 classes always counts as
                        // inconsistent.
                        change = "inconsistent_change"; inconsistent++;
                    }
                    cc1 = (CloneClass)ccList1.get(cGID-1);
                    ArrayList cList1= cc1.getCloneList();
                    // genID stays 0 for a disappeared class, which marks it in the XML.
                    if(ig>0)
                        genID=cGID;
                    // Short report line: version-1 class id, target count, each target id, then
                    // change and fragment.
                    shortReport.write(cGID+" "+ig+" ");

                    for(int mappedGen=0;mappedGen<ig;mappedGen++)
                    {
                        shortReport.write(mapGID[mappedGen]+" ");
                    }
                    shortReport.write(change+" "+fragment);
                    shortReport.newLine();
                    // clone_type is always written as 1; the gid attribute carries genID from
                    // above.
                    out1.write("<genealogy gid=\""+genID+"\" clone_type=\"1\" clone_group=\""+change+"\" fragment=\""+fragment+"\">");
                    out1.newLine();
                    out1.write("<class id=\""+cGID+"\" nlines=\""+cc1.getNlines()+"\" nfragments=\""+cc1.getNfragments()+"\">");
                    out1.newLine();
                    for(k=0;k<cList1.size();k++){
                        Clone c1 = (Clone)cList1.get(k);
                        out1.write("<source file=\""+c1.getSourcePath()+"\" startline=\""+c1.getStartLine()+"\" endline=\""+c1.getEndLine()+"\" pcid=\""+c1.getPcid()+"\"></source>");
                        out1.newLine();
                    }

                    out1.write("</class>");
                    out1.newLine();
                    for(int mappedGen=0;mappedGen<ig;mappedGen++)
                    {
                        // write each mapped clone class of the next version into the genealogy report

                        cc2 = (CloneClass)ccList2.get(mapGID[mappedGen]-1);
                        ArrayList cList= cc2.getCloneList();
                        out1.write("<class id=\""+cc2.getId()+"\" nlines=\""+cc2.getNlines()+"\" nfragments=\""+cc2.getNfragments()+"\">");
                        out1.newLine();
                        for(k=0;k<cList.size();k++){
                            Clone c2 = (Clone)cList.get(k);
                            out1.write("<source file=\""+c2.getSourcePath()+"\" startline=\""+c2.getStartLine()+"\" endline=\""+c2.getEndLine()+"\" pcid=\""+c2.getPcid()+"\"></source>");
                            out1.newLine();
                        }
                        out1.write("</class>");
                        out1.newLine();
                        
                        // Each target class inherits the lineage of cGID. When several version-1
                        // classes lead to one target, the class iterated last decides.
                        if(srcPrevGID.get(cGID)!=null)srcCurGID.put(cc2.getId(),srcPrevGID.get(cGID));
                    }
                    out1.write("</genealogy>");
                    out1.newLine();
                }

                // Every version-2 class not claimed as a single target is reported as appeared and
                // gets a fresh lineage id from nGen.
                for(k=1;k<secMapTrack.length;k++){
                    if(!secMapTrack[k])
                        {
                        appeared++;
                        cc2 = (CloneClass)ccList2.get(k-1);
                        
                        ArrayList cList= cc2.getCloneList();

                        out1.write("<genealogy gid=\""+0+"\" clone_type=\"1\" clone_group=\"appeared\" fragment=\"n/a\">");
                        out1.newLine();
                        out1.write("<class id=\""+cc2.getId()+"\" nlines=\""+cc2.getNlines()+"\" nfragments=\""+cc2.getNfragments()+"\">");
                        out1.newLine();
                        for(int l=0;l<cList.size();l++){
                            Clone c2 = (Clone)cList.get(l);
                            out1.write("<source file=\""+c2.getSourcePath()+"\" startline=\""+c2.getStartLine()+"\" endline=\""+c2.getEndLine()+"\" pcid=\""+c2.getPcid()+"\"></source>");
                            out1.newLine();
                        }
                        // Same layout as the short lines above: source id 0, one target, that
                        // target's id.
                        shortReport.write(0+" "+1+" "+cc2.getId());
                        shortReport.write(" appeared n/a");
                         shortReport.newLine();
                        out1.write("</class>");
                        out1.newLine();
                        out1.write("</genealogy>");
                        out1.newLine();
                        srcCurGID.put(cc2.getId(),nGen);
                        nGen++;
                        }
                }

                out1.write("</genealogies>");
                out1.close();
                shortReport.close();


 long endTime = System.currentTimeMillis();
 // Whole seconds by integer division, so runs under a second print 0.
 System.out.println("Execution time : "+ (endTime-startTime)/1000);
 System.out.println("According to the number of fragments ");
 System.out.println("-------------------------------------------");
 System.out.println("Same : "+same);
 System.out.println("Snippet Added : "+added);
 System.out.println("Snippet Deleted : "+deleted);
 System.out.println("\n\nAccording to the change pattern ");
 System.out.println("-------------------------------------------");
 System.out.println("No Change : "+no_change);
 System.out.println("Consistent : "+consistent);
 System.out.println("Inconsistent: "+inconsistent);
 System.out.println("Ghost .Inconsistent: "+ghost_inconst);
 System.out.println("\n\nClone Group Splitted : "+split);
 System.out.println("Clone Group Appeared : "+appeared);
 System.out.println("Clone Group Disappeared : "+disappeared);

        // Hands the lineage ids to the next pair, whose version-1 classes are this pair's
        // version-2 classes.
        srcPrevGID = srcCurGID;
        curVer++;
        } 

    // Reached only when every pair finished without an early return.
    JOptionPane.showMessageDialog(fr,"Successfully Completed!!!");
 }
/**
 * Writes one line per version-1 id from 1 to max, both as HTML links to the two method files and
 * as plain "id mappedId". A mapped id of 0 means unmapped.
 */
void generateReport(int[] map, String version1, String version2, int max) throws IOException
{
    // HTML file with a pair of links to the two method files on each line.
    BufferedWriter outReport = new BufferedWriter(new FileWriter(SRC_PATH+"/"+version1+"_"+version2+"_"+"report.html"));
    // Plain text file with the same pairs, one "id mappedId" per line.
    BufferedWriter outFuncReport = new BufferedWriter(new FileWriter(SRC_PATH+"/fucntion_map_"+version1+"_"+version2+".txt"));
    int i;
    outReport.write("<pre>");

            // Runs for every id from 1 to max, whether or not it was mapped; an unmapped id gets a
            // link to 0.java in the HTML.
            for(i=1;i<=max;i++)
            {
                outReport.write("<a href=\"file://"+SRC_PATH +"/"+version1+"_functions/"+i+".java\">"+i+"</a>\t");
                outFuncReport.write(""+i+" ");
                outReport.write(" ");
                outReport.write("<a href=\"file://"+SRC_PATH +"/"+version2+"_functions/"+map[i]+".java\">"+map[i]+"</a>\t");
                outFuncReport.write(""+map[i]);
                outFuncReport.newLine();
                outReport.newLine();
            }
            
    outReport.write("</pre>");
    outReport.close();
    outFuncReport.close();
}
}
