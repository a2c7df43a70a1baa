/*
 * Reads and writes flat key/value configuration XML files with dom4j. Reading collects the text of
 * each second-level element into a map keyed by element name, and writing rebuilds a
 * corpconfig/config document from a map and overwrites the file. The public get and update methods
 * only delegate to these two private routines, so every file they touch shares one two-level
 * layout.
 */
package wechat.util.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

import wechat.util.log.LogUtil;

public class XMLUtil {

	public static HashMap<String, String> getEnterprise(String path) {
		return getXMLMap(path);
	}
	
	public static void updateEnterprise(String fileName,Map<String, String> xml) { 
		updateXML(fileName, xml);
	}
	
	
	/**
	 *修改xml文件
	 */
	private static void  updateXML(String fileName,Map<String, String> xml){
        // The document is built from scratch, so any element of the existing file that is not in
        // the map is dropped, and each map key must be a legal XML element name.
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("corpconfig");
        Element config =root.addElement("config");
        for (Map.Entry<String, String> entry : xml.entrySet()) {
        	config.addElement(entry.getKey()).setText(entry.getValue());
		}
        // The stream is closed by try-with-resources; a failure to open or write is only printed,
        // so callers get no signal that the file was not saved.
        try (FileOutputStream writer = new FileOutputStream(fileName)) {

           OutputFormat format= OutputFormat.createPrettyPrint();
           
           String osname=System.getProperties().getProperty("os.name").toLowerCase();
           String sunjnuencode =System.getProperty("sun.jnu.encoding");
           String fileencode=System.getProperty("file.encoding");
           
           LogUtil.getInstance().info("osname:  "+osname+"  sun.jnu.encoding:  "+sunjnuencode+"  file.encoding:  "+fileencode);
          // The OS name picks the encoding; XMLWriter both declares it and writes the bytes in it.
          if(osname.contains("windows")){
        	  format.setEncoding("gb2312");
           }else{
        	  format.setEncoding("UTF-8");
           }
          
           XMLWriter xmw = new XMLWriter(writer,format);
           xmw.write(doc);
           xmw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 得到xml文件信息
	 */
	public static HashMap<String, String> getApplication(String path) {
		return getXMLMap(path);

	}

	/**
	 * 应用配置文件的路径，名称跳出applicationxml目录时为null
	 */
	public static String applicationPath(String base, String name) throws IOException {
		File dir = new File(base+"/WEB-INF/conf/corpconf/applicationxml");
		File file = new File(dir, name+".xml");
		// Canonical paths resolve ".." segments. The appended separator stops a sibling such as
		// applicationxml2 from passing the prefix test. For example, a name of "../x" resolves to
		// corpconf/x.xml, which lies outside the directory.
		if(!file.getCanonicalPath().startsWith(dir.getCanonicalPath()+File.separator)){
			return null;
		}
		return file.getPath();
	}

	public static void updateApplication(String fileName,HashMap<String, String> xml) {
		updateXML(fileName, xml);
	}

	public static HashMap<String, String> getUserManager(String path) {
		return getXMLMap(path);

	}

	private static HashMap<String, String> getXMLMap(String path) {

		SAXReader reader = new SAXReader();
		// do not resolve external entities
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// A parser that rejects a feature only logs the error, and reading still goes ahead.
			e.printStackTrace();
		}

		HashMap<String, String> map = new HashMap<String, String>();

		try {
			// If the file is missing or malformed, the exception is printed and the map comes back
			// empty, not null.
			Document doc = reader.read(new File(path));

			Element root = doc.getRootElement();

			for (Iterator<?> it = root.elements().iterator(); it.hasNext();) {
				Element config = (Element) it.next();

				for (Iterator<?> its = config.elements().iterator(); its.hasNext();) {
					Element node = (Element) its.next();
					// Children of every first-level element share one map, so a repeated name
					// keeps the last value read. Deeper levels are not walked.
					map.put(node.getName(), node.getText());
				}
			}
			return map;
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static void updateManager(String fileName,HashMap<String, String> xml) {
		updateXML(fileName, xml);
	}

}
