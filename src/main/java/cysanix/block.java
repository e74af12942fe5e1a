/*
 * Maps clone blocks to the functions that enclose them, using two DOM node lists whose items carry
 * file, startline and endline attributes. ClassifyBlocks first reads a source path from
 * ./settings.txt, then groups the functions by file, then walks the blocks and files each one
 * under the first function in its file whose line range covers it. The result is keyed by each
 * function's getPcid value and holds 1-based block positions.
 */
package cysanix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.w3c.dom.NodeList;

public class block {
    /**
     * Set from the first line of ./settings.txt on each ClassifyBlocks call, the line the settings
     * dialog writes as its source path.
     */
    String SRC_PATH = "";
    
    Map<Integer, List<Integer>> ClassifyBlocks(NodeList functions, NodeList blocks, JFrame form) {
        
        try {
            BufferedReader in = new BufferedReader(new FileReader("./settings.txt"));
            SRC_PATH = in.readLine();
            in.close();  
        }
        catch(Exception e) {
            // Classification still goes on after the dialog, with SRC_PATH left as it was.
            JOptionPane.showMessageDialog(form, "Settings file not found!!!");
        }
        
        // Keyed by the file attribute; each list keeps functions in node-list order, which decides
        // which enclosing function wins below.
        Map<String, List<Function>> Functions = new HashMap();
        String fileID = "";
        System.out.println("Number of fucntions : " + functions.getLength());
        
        // Store functions in HashMap based on Location
        for(int i=0; i<functions.getLength(); i++)
        {
            // A node lacking one of these attributes makes getNamedItem return null and the chain
            // throw; a non-numeric line value makes parseInt throw NumberFormatException.
            fileID = functions.item(i).getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
            int stLine = Integer.parseInt(functions.item(i).getAttributes().getNamedItem("startline").getFirstChild().getNodeValue());
            int edLine = Integer.parseInt(functions.item(i).getAttributes().getNamedItem("endline").getFirstChild().getNodeValue());
            
            if(Functions.containsKey(fileID)) {
                List<Function> temp = Functions.get(fileID);
                // The third argument is the function's 1-based position in the node list.
                temp.add(new Function(stLine, edLine, (i+1)));
                Functions.put(fileID, temp);
            }
            else {
                List<Function> temp = new ArrayList();
                temp.add(new Function(stLine, edLine, (i+1)));
                Functions.put(fileID, temp);
            }
        }
        
        Map<Integer, List<Integer>> Clones = new HashMap();
        
        for(int j=0; j<blocks.getLength(); j++)
        {
            
            fileID = blocks.item(j).getAttributes().getNamedItem("file").getFirstChild().getNodeValue();
            int stLine = Integer.parseInt(blocks.item(j).getAttributes().getNamedItem("startline").getFirstChild().getNodeValue());
            int edLine = Integer.parseInt(blocks.item(j).getAttributes().getNamedItem("endline").getFirstChild().getNodeValue());
            
            List<Function> temp = null;
            
            try {
                temp = Functions.get(fileID);
            }
            catch(Exception e) {
                List<Integer> tempClone = Clones.get(999999);
                tempClone.add(j+1);
                Clones.put(999999, tempClone);
            }
            
            if( temp != null )
            {
                for(int k=0; k<temp.size(); k++)
                {
                    
                    Function func = temp.get(k);
                    
                    // Both ends are inclusive, so a block with exactly a function's lines still
                    // counts.
                    if(func.getStartLine() <= stLine && func.getEndLine() >= edLine)
                    {
                        int pcid = func.getPcid();
                        
                        if(Clones.containsKey(pcid))
                        {
                            List<Integer> tempClone = Clones.get(pcid);
                            tempClone.add(j+1);
                            Clones.put(pcid, tempClone);
                            break;
                        }
                        else
                        {
                            List<Integer> tempClone = new ArrayList();
                            tempClone.add(j+1);
                            Clones.put(pcid, tempClone);
                            break;
                        }
                            
                    }
                }
               
            }
        }
        
        return Clones;
        
    }    
}
