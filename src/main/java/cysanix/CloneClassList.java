/*
 * Parses a clone-classes XML file into CloneClass objects, each holding its Clone fragments, and
 * builds two lookups along the way: classid to member pcids, and pcid to classid. All three
 * structures start empty, are filled only by initialize, and are handed out by the getters without
 * copying. Calling initialize a second time appends to the list and overwrites map entries for
 * repeated ids.
 */
package cysanix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The clone classes of one version, read from NiCad's consistent-clones file.
 */
public class CloneClassList {

    ArrayList list = new ArrayList();
    /**
     * LinkedHashMap keeps classids in the order the classes appear in the file, so iterating the
     * map follows file order.
     */
    Map<Integer, List<Integer>> hmByGID = new LinkedHashMap<Integer, List<Integer>>();
    /**
     * If one pcid appears in two classes, put keeps the later class.
     */
    Map<Integer, Integer> hmByPcid = new HashMap<Integer, Integer>();

    /**
     * Reads every class element (classid, nclones, nlines) and its source elements, in file
     * order.
     */
    public void initialize(File file) throws IOException {
        NodeList classes;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entities are switched off, so the parser does not load files or URLs that
            // the document names.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            classes = doc.getDocumentElement().getElementsByTagName("class");
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup errors and XML errors are rethrown as IOException with the file name in
            // front, so callers handle one exception type.
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        for (int i = 0; i < classes.getLength(); i++) {
            Element c = (Element) classes.item(i);
            // The third constructor argument is the fragment count, filled here from nclones. A
            // missing or non-numeric attribute makes parseInt throw NumberFormatException, which
            // is not caught.
            CloneClass cc = new CloneClass(Integer.parseInt(c.getAttribute("classid")),
                    Integer.parseInt(c.getAttribute("nlines")), Integer.parseInt(c.getAttribute("nclones")));
            List<Integer> pcids = new ArrayList<Integer>();
            // getElementsByTagName searches every descendant of the class element, not only its
            // direct children.
            NodeList sources = c.getElementsByTagName("source");
            for (int j = 0; j < sources.getLength(); j++) {
                Clone clone = new Clone((Element) sources.item(j));
                cc.getCloneList().add(clone);
                pcids.add(clone.getPcid());
                hmByPcid.put(clone.getPcid(), cc.getId());
            }
            list.add(cc);
            hmByGID.put(cc.getId(), pcids);
        }
    }

    public ArrayList getList() {
        return list;
    }

    /**
     * classid to the pcids of its members, in file order.
     */
    public Map<Integer, List<Integer>> getHmByGID() {
        return hmByGID;
    }

    /**
     * pcid to the classid of the class that holds it.
     */
    public Map<Integer, Integer> getHmByPcid() {
        return hmByPcid;
    }
}
