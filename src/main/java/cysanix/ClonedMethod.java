/*
 * Gathers the pcid of each clone in each clone class of one version into one array and sorts it
 * ascending. The classes come from a CloneClassList initialized from that version's clone file.
 * Slots the loop never fills keep 0, so after sorting they sit at the front, ahead of the real
 * ids.
 */
package cysanix;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ClonedMethod {
    int[] getClonedPCID(String version_name) throws IOException
	{
	    
	    String SRC_PATH = "/users/example/Desktop/CysaNixData";
	    
	    CloneClassList ccl = new CloneClassList();
            ccl.initialize(new File(SRC_PATH+"/"+version_name+"_functions-consistent-clones/"+version_name+"_functions-consistent-clones-0.3.xml"));
            int pcid[] = new int [38876];
            int c=0;
            for(int i=0; i<ccl.getList().size(); i++)
            {
               CloneClass cc = (CloneClass)ccl.getList().get(i);
               // The first clone of a class is stored before the inner loop, which starts at index
               // 1, so together they cover the whole clone list.
               Clone c1 = (Clone)cc.getCloneList().get(0);
               int pcid1 = c1.getPcid();
               pcid[c++] = pcid1;
               for(int j=1; j<cc.getCloneList().size(); j++)
               {
                   Clone c2 = (Clone)cc.getCloneList().get(j);
                   int pcid2 = c2.getPcid();
                   pcid[c++]= pcid2;
               }                
            }
            // sentinel in the last slot, stays at the end after sorting
             pcid[pcid.length - 1] = 999999;
            Arrays.sort(pcid);
            
            return pcid;
    
	}
}
