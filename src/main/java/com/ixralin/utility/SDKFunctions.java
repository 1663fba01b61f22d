/*
 * Parses XML replies from a device service into return codes, device objects and attribute maps,
 * and builds XML request strings going the other way. Each parse method creates its own
 * DocumentBuilder with the shared entity resolver, parses the byte body, and returns -1 when no
 * document comes out; otherwise it walks a fixed chain of elements and copies attributes into the
 * list, map or device the caller passed in, returning 0 or a server code. parseResultCode and
 * parseDeviceList read error attributes on the root before anything else, while the other parsers
 * go straight to the body. packageParmasData turns a function name and a parameter map into a
 * request element and serializes it as indented UTF-8 text.
 */
package com.ixralin.utility;

import android.util.Log;

import com.ixralin.Device.SmartAppliance;
import com.ixralin.Device.SmartDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;




/**
 * The Class SDKFunctions.
 * 请求返回xml 解析类
 */
public class SDKFunctions {
	
	// Resolves every external entity to empty input so parsed responses cannot load outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// An InputSource over an empty reader makes the parser read nothing for a DTD or
			// external entity; returning null instead would let the parser fall back to opening
			// the systemId itself.
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * Gets the result from xml.将xml数据解析出结果值
	 * <error>
	 * 	<body type="ERROR" result="0">
	 * 		<code>191</code>
	 * 		<message>update app failed</message>
	 * 	</body>
	 * </error>
	 *
	 * @param srcData the data body
	 * @return the result 
	 */
	public static int parseResultCode(byte[] srcData){
		// Stays 0 unless some attribute or element supplies a code, so a reply with none of the
		// recognized markers counts as success.
		int retCode = 0;
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			// Set before any parse so that external entity references in the reply resolve to
			// empty input.
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(srcData));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parse failures are only printed, so a null document is the one sign of malformed input,
		// and it is reported as -1.
		if(document == null) return -1;// 回复不是合法的xml
        

        Element root= document.getDocumentElement();
        
        // getAttribute returns an empty string for an absent attribute, so the empty check decides
        // the fallback: root errCode first, then root result, then the body element.
        String errcode = root.getAttribute("errCode");
        if(errcode != null && !errcode.equals("")){
        	// A non-numeric value throws NumberFormatException out of this method instead of
        	// producing a return code.
        	retCode = Integer.parseInt(errcode);
        }else{
        	errcode = root.getAttribute("result");
        	if(errcode != null && !errcode.equals("")){
				retCode = Integer.parseInt(errcode);
			}else{
	        	// getElementsByTagName searches all descendants, so the first body anywhere under
	        	// root is used, not only a direct child.
	        	NodeList bodyNodeList = root.getElementsByTagName("body"); 
				if(bodyNodeList.item(0) != null) { 
					boolean check = false;
					Element bdElement = (Element) bodyNodeList.item(0);
					// Only a body typed ERROR may take its code from a code child element; for
					// other types the code element is ignored.
					if(bdElement.getAttribute("type").equals("ERROR")){
						check = true; 
		        	}
					
					// For the sample in the Javadoc, the body's result="0" is found here first, so
					// the method returns 0 and the code 191 is never read.
					String result = bdElement.getAttribute("result");
					if(result != null && !result.equals("")){
						retCode = Integer.parseInt(result);
					}else{
			        	NodeList codeNodeList = bdElement.getElementsByTagName("code"); 
			        	if(check == true){
							if(codeNodeList != null){
					        	Element cdElement = (Element) codeNodeList.item(0);	
					        	// A missing code element yields null and falls through to the
					        	// result-element check; a present one returns its text as a number
					        	// at once.
					        	String codestr = cdElement == null ? null : cdElement.getTextContent();
					        	if(codestr != null){
					        		return Integer.parseInt(codestr);
					        	}
							}
			        	}

			        	// Reached for non-ERROR bodies, or ERROR bodies without a code; text "1"
			        	// sets 0, and any other text leaves retCode at its initial 0, so this
			        	// branch always ends in 0.
			        	NodeList resultNodeList = bdElement.getElementsByTagName("result");
						Element rtElement = (Element) resultNodeList.item(0);
						String resultStr = rtElement == null ? "" : rtElement.getTextContent();
						if(resultStr.equals("1")){
							retCode = 0;
						}
					}
				}				
			}	
        }
        return retCode;
	}
	
	/**
	 * Gets the device list.将xml数据解析出结果值
	 *
	 * @param srcData the data body
	 * @param devlist receives the parsed devices
	 * @return the error code of the response, or 0; -1 when the reply is not well-formed xml
	 */
	public static int parseDeviceList(byte[] srcData, List<SmartDevice> devlist){

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(srcData));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(document == null) return -1;// 回复不是合法的xml

        Element root= document.getDocumentElement();
        
        // Unlike parseResultCode, a zero errCode or result does not stop parsing; only a nonzero
        // value is returned early, before devlist is touched.
        String errcode = root.getAttribute("errCode");
        if( (errcode == null) || errcode.equals(""))
        {
		}else{
			int errnum = Integer.parseInt(errcode);
	        if(errnum != 0)
	        	return errnum;
        }
          
        errcode = root.getAttribute("result");
        if( (errcode == null) || errcode.equals(""))
        {
		}else{
			int errnum = Integer.parseInt(errcode);
	        if(errnum != 0)
	        	return errnum;
        }

        // Only the first result element under root is searched, and within it only the first
        // smartDeviceList.
        NodeList resultnode = root.getElementsByTagName("result");
        if(resultnode != null){
    		Element resultelement = (Element) resultnode.item(0);
    		if(resultelement != null){
    			NodeList devlistnode = resultelement.getElementsByTagName("smartDeviceList");
            	if(devlistnode != null){
            		Element devlistelement = (Element) devlistnode.item(0);
            		if(devlistelement != null){
            			// Descendant search, so smartDevice elements at any depth below the list
            			// are collected in document order.
            			NodeList devnode = devlistelement.getElementsByTagName("smartDevice");
            			for(int i = 0; i < devnode.getLength(); i++){
            				Element devele = (Element) devnode.item(i); 
            				if(devele != null){
            					SmartDevice smtDevice = new SmartDevice();
	            				smtDevice.devSerial	= devele.getAttribute("sn");   
	            				smtDevice.devVersion = devele.getAttribute("ver");
	                    		// devType, status and belong are parsed as integers; an absent
	                    		// attribute gives an empty string, which parseInt rejects with
	                    		// NumberFormatException, ending the call with earlier devices
	                    		// already in devlist.
	                    		smtDevice.devType = Integer.parseInt(devele.getAttribute("devType"));
	                    		smtDevice.devSubType = Integer.parseInt(devele.getAttribute("devType"));
	                    		smtDevice.onLine	 = Integer.parseInt(devele.getAttribute("status"));
	                    		smtDevice.proVersion = devele.getAttribute("pv");
	                    		smtDevice.sftVersion = devele.getAttribute("sv");
	                    		smtDevice.hdwVersion = devele.getAttribute("hw");  //hardware version
	                    		smtDevice.devBelong = Integer.parseInt(devele.getAttribute("belong"));
	                    		// The name attribute is passed through CharTools.Utf8URLdecode
	                    		// before it is stored.
	                    		smtDevice.devName	= CharTools.Utf8URLdecode(devele.getAttribute("name"));
	                    		NodeList appliancelistnode = devele.getElementsByTagName("applianceList");
	                    		if(appliancelistnode != null){
	               
	                				Element appliancelistelement = (Element) appliancelistnode.item(0);
	                				if(appliancelistelement != null){
	                    				// Each appliance element under the first applianceList of
	                    				// this device becomes a SmartAppliance in the device's
	                    				// subDeviceList.
	                    				NodeList sapplistnode = appliancelistelement.getElementsByTagName("appliance");
	                    				for(int j=0; j < sapplistnode.getLength(); j++){
	                    					Element sapplelement = (Element)sapplistnode.item(j);
			                    			if(sapplelement != null){
			                    				SmartAppliance smtAppliance = new SmartAppliance();
			                    				smtAppliance.devSerial = sapplelement.getAttribute("sn");  //serial
			                    				smtAppliance.devVersion = sapplelement.getAttribute("ver");
			                    				// Appliances take their type from typeId and their
			                    				// subtype from apc_model rather than from a devType
			                    				// attribute.
			                    				smtAppliance.devType = Integer.parseInt(sapplelement.getAttribute("typeId"));
			                    				
			                    				smtAppliance.devSubType = Integer.parseInt(sapplelement.getAttribute("apc_model"));
			                    				smtAppliance.proVersion = sapplelement.getAttribute("pv");
			                    				smtAppliance.devName = CharTools.Utf8URLdecode(sapplelement.getAttribute("name")); //device name
			                    				smtAppliance.devBrand = sapplelement.getAttribute("brand");
			                    				smtAppliance.devModel = sapplelement.getAttribute("model");
			                    				smtAppliance.devApcVer = sapplelement.getAttribute("apc_ver");
	                    						// belong, sv and hw are read from the parent
	                    						// smartDevice element, not the appliance, so all
	                    						// appliances of one device share these values.
	                    						smtAppliance.devBelong = Integer.parseInt(devele.getAttribute("belong"));
	                    						smtAppliance.sftVersion = devele.getAttribute("sv");
	                    						smtAppliance.hdwVersion = devele.getAttribute("hw");  //hardware version
	                    				
	                                			// idx counts the appliances already added to this
	                                			// device, so it must be read before the add below;
	                                			// three appliances get 0, 1 and 2 in document order.
	                                			smtAppliance.idx = smtDevice.subDeviceList.size() ;        //appliance idx is index
	                                			// Replaces the ver read from the appliance element
	                                			// above with the parent device's version.
	                                			smtAppliance.devVersion = smtDevice.devVersion;
	                                			smtAppliance.devParent = smtDevice.devSerial;
	                    						smtAppliance.onLine = smtDevice.onLine;
			                    				
			                					smtDevice.subDeviceList.add(smtAppliance);
			                    			}
	                    				}
	                    			}                    			
	                    		}
            					// The device is added only after all its appliances parse, so an
            					// exception inside an appliance leaves this device out of devlist.
            					devlist.add(smtDevice);
            				}
            			}
            		}
            	}
    		}
        }
        // 0 is also returned when no result, list or device is found, leaving devlist unchanged.
        return 0;
	}	
	
	/**
	 * Gets the status of a controller.
	 *
	 * @param body the data body
	 * @param snDevice receives the parsed device
	 * @param remoteAddr the address the reply came from
	 * @return 0, or -1 when the reply is not well-formed xml
	 */
	public static int parseDevice(byte[] body, SmartDevice snDevice, String remoteAddr){
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(body));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(document == null) return -1;// 回复不是合法的xml

        
        Element root= document.getDocumentElement();
        
        // Root attributes are copied first, so device attributes with the same name, put later,
        // overwrite them in devOthersParams.
        if(root.hasAttributes()){
        	NamedNodeMap nodeMap = root.getAttributes();
        	for(int i=0;i<nodeMap.getLength();i++){
        		Node node = nodeMap.item(i);
        		snDevice.devOthersParams.put(node.getNodeName(),node.getNodeValue());
        	}
        }

        // The first body element anywhere under root is used, and only the first device inside it.
        NodeList bodylistnode = root.getElementsByTagName("body");

            	if(bodylistnode != null){
            		Element bodylistelement = (Element) bodylistnode.item(0);
                	if(bodylistelement != null){
                		NodeList devlistnode = bodylistelement.getElementsByTagName("device");
                    	// item(0) returns null on an empty list, so this check covers a body that
                    	// holds no device element.
                    	if(devlistnode.item(0) != null){
                    		Element devlistelement = (Element) devlistnode.item(0);
                        	if(devlistelement.hasAttributes()){
                        	    NamedNodeMap nodeMap = devlistelement.getAttributes();
                        	   
                        	    for(int i=0;i<nodeMap.getLength();i++){
                        	    	Node node = nodeMap.item(i);
                        	    	snDevice.devOthersParams.put(node.getNodeName(),node.getNodeValue());
                        	    }
                        	}
                    		
                            // The sender address is stored both in the map under ipaddr and in
                            // devIPAddress, and any reply with a device element sets onLine to 1.
                            snDevice.devOthersParams.put("ipaddr", remoteAddr);	
                            snDevice.devIPAddress = remoteAddr;
                            snDevice.onLine = 1;
                            // name and serial must be present among the root or device attributes;
                            // get returns null otherwise and toString throws NullPointerException,
                            // while apc_type and brand are optional.
                            snDevice.devName = CharTools.Utf8URLdecode(snDevice.devOthersParams.get("name").toString());
                            snDevice.devSerial = snDevice.devOthersParams.get("serial").toString();
                            if(snDevice.devOthersParams.get("apc_type") != null){
                            	snDevice.devType = Integer.parseInt(snDevice.devOthersParams.get("apc_type").toString());
                            }
                            if(snDevice.devOthersParams.get("brand") != null){
                            	snDevice.devBrand = snDevice.devOthersParams.get("brand").toString();
                            } 
                    	}
                	}
            	}
        
        // Returns 0 also when no body or device is present, in which case only the root attributes
        // were copied.
        return 0;
	}	
	
	/**
	 * Gets the mine share list.将xml数据解析出结果值
	 *
	 * @param body the data body
	 * @param sharelist receives the parsed share items
	 * @return 0, or -1 when the reply is not well-formed xml
	 */
	public static int parseMineShareList(byte[] body, List<HashMap<String,Object>> sharelist){
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(body));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(document == null) return -1;// 回复不是合法的xml
        

        Element root= document.getDocumentElement();

        // The path is the first result, then its first items, then every shareApc below it; a
        // missing step ends with 0 and no entries added.
        NodeList resultlistnode = root.getElementsByTagName("result");


        if(resultlistnode != null){

        	Element resultelement = (Element) resultlistnode.item(0);

        	if(resultelement != null){

        		NodeList itemlistnode = resultelement.getElementsByTagName("items");

            	if(itemlistnode != null){

            		Element itemlistelement = (Element) itemlistnode.item(0);

                	if(itemlistelement != null){

                		NodeList shareApclistnode = itemlistelement.getElementsByTagName("shareApc");

                    	for(int i=0;i<shareApclistnode.getLength();i++){

                    		Element shareApcelelment = (Element)shareApclistnode.item(i);

                        	// shareApc elements without attributes are skipped, so each list entry
                        	// comes from an element that has at least one attribute.
                        	if((shareApcelelment != null) && shareApcelelment.hasAttributes()){

                        		NamedNodeMap nodeMap = shareApcelelment.getAttributes();

                        		// A new map per element, keyed by attribute name, with the
                        		// attribute value stored as a String.
                        		HashMap<String,Object> sItem = new HashMap<String,Object>();

                        		for(int j=0;j<nodeMap.getLength();j++){

                        			Node node = nodeMap.item(j);

                        			sItem.put(node.getNodeName(), node.getNodeValue());

                        		}

                    			// Appends to the caller's list without clearing it, so repeated
                    			// calls with the same list accumulate entries.
                    			sharelist.add(sItem);

                        	}	

                    	}

                	}

            	}

            	

        	}

        }
        // 0 is returned whether or not any share entry was found.
        return 0;
	}
	
	/**
	 * Gets the other share list.将xml数据解析出结果值
	 *
	 * @param body the data body
	 * @param sharelist receives the parsed share items
	 * @return 0, or -1 when the reply is not well-formed xml
	 */
	public static int parseOtherShareList(byte[] body, List<HashMap<String,Object>> sharelist ){
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(body));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(document == null) return -1;// 回复不是合法的xml
        

        Element root= document.getDocumentElement();
        
        // Walks the same result, items and shareApc path and builds the same per-element maps as
        // parseMineShareList.
        NodeList resultlistnode = root.getElementsByTagName("result");
            

        if(resultlistnode != null){
        	Element resultelement = (Element) resultlistnode.item(0);
        	if(resultelement != null){
        		NodeList itemlistnode = resultelement.getElementsByTagName("items");
            	if(itemlistnode != null){
            		Element itemlistelement = (Element) itemlistnode.item(0);
                	if(itemlistelement != null){
                		NodeList shareApclistnode = itemlistelement.getElementsByTagName("shareApc");
                    	for(int i=0;i<shareApclistnode.getLength();i++){
                    		Element shareApcelelment = (Element)shareApclistnode.item(i);
                        	if((shareApcelelment != null) && shareApcelelment.hasAttributes()){
                        		NamedNodeMap nodeMap = shareApcelelment.getAttributes();
                        		HashMap<String,Object> sItem = new HashMap<String,Object>();
                        		for(int j=0;j<nodeMap.getLength();j++){
                        			Node node = nodeMap.item(j);
                        			sItem.put(node.getNodeName(), node.getNodeValue());
                        		}
                    			// Appends without clearing, so the caller's existing entries are
                    			// kept.
                    			sharelist.add(sItem);
                        	}	
                    	}
                	}
            	}
            	
        	}
        }
        return 0;
	}
	
	/**
	 * Gets the weather item.将xml数据解析出结果值
	 *
	 * @param body the data body
	 * @param weaturemap receives the weather attributes
	 * @return 0, or -1 when the reply is not well-formed xml
	 */
	public static int parseWeather(byte[] body, HashMap<String,Object> weaturemap){
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(body));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(document == null) return -1;// 回复不是合法的xml
        

        Element root= document.getDocumentElement();

        
        NodeList resultlistnode = root.getElementsByTagName("result");           
        if(resultlistnode != null){
        	Element resultelement = (Element) resultlistnode.item(0);
        	if(resultelement != null){
        		// Only the first item element under result is read; its attributes go into
        		// weaturemap and replace entries with the same key.
        		NodeList itemlistnode = resultelement.getElementsByTagName("item");
            	if(itemlistnode != null){
            		Element itemlistelement = (Element) itemlistnode.item(0);
                	if((itemlistelement != null) && itemlistelement.hasAttributes()){
                		NamedNodeMap nodeMap = itemlistelement.getAttributes();
                		for(int j=0;j<nodeMap.getLength();j++){
                			Node node = nodeMap.item(j);
                			weaturemap.put(node.getNodeName(), node.getNodeValue());
                		}
                	}
            	}
            	
        	}
        }
        // 0 even when no item is found, leaving weaturemap as it was.
        return 0;
	}
	
	/**
	 * Gets the user info.将xml数据解析出结果值
	 *
	 * @param body the data body
	 * @param usermap receives the user attributes
	 * @return 0, or -1 when the reply is not well-formed xml
	 */
	public static int parseUserInfo(byte[] body, HashMap<String,Object> usermap){
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(body));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(document == null) return -1;// 回复不是合法的xml
        

        Element root= document.getDocumentElement();

        
        NodeList resultlistnode = root.getElementsByTagName("result");           
        if(resultlistnode != null){
        	Element resultelement = (Element) resultlistnode.item(0);
        	if(resultelement != null){
        		NodeList itemslistnode = resultelement.getElementsByTagName("items");
            	if(itemslistnode != null){
            		Element itemslistelement = (Element) itemslistnode.item(0);
            		if(itemslistelement != null){
                		// Every item under the first items element is merged into the one usermap;
                		// if two items share an attribute name, the later item wins, so a="1" then
                		// a="2" leaves a="2".
                		NodeList itemlistnode = itemslistelement.getElementsByTagName("item");
	            		for(int i=0; i < itemlistnode.getLength(); i++){
	                		Element itemlistelement = (Element) itemlistnode.item(i);
		                	if((itemlistelement != null) && itemlistelement.hasAttributes()){
		                		NamedNodeMap nodeMap = itemlistelement.getAttributes();
		                		for(int j=0;j<nodeMap.getLength();j++){
		                			Node node = nodeMap.item(j);
		                			usermap.put(node.getNodeName(),node.getNodeValue());
		                		}
		                	}
	            		}
            		}   	
            	}         	
        	}
        }
        // 0 is returned whether or not any attribute was copied.
        return 0;
	}
	
	/**
	 * parseCommonSend.将xml数据解析出结果值
	 *
	 * @param body the data body
	 * @param sharelist receives the parsed items
	 * @return 0, or -1 when the reply is not well-formed xml
	 */
	public static int parseCommonSend(byte[] body, List<HashMap<String,Object>> sharelist ){
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dbBuilder = null;
		try {
			dbBuilder = dbFactory.newDocumentBuilder();
			dbBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        Document document = null;
		try {
			document = dbBuilder.parse(new ByteArrayInputStream(body));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(document == null) return -1;// 回复不是合法的xml
        

        Element root= document.getDocumentElement();

        
        NodeList resultlistnode = root.getElementsByTagName("result");           
        if(resultlistnode != null){
        	Element resultelement = (Element) resultlistnode.item(0);
        	if(resultelement != null){
        		NodeList itemlistnode = resultelement.getElementsByTagName("items");
            	if(itemlistnode != null){
            		Element itemlistelement = (Element) itemlistnode.item(0);
                	if(itemlistelement != null){
                		// Same layout as the share list parsers, except the repeated element is
                		// item; each item with attributes becomes one map in the list.
                		NodeList shareApclistnode = itemlistelement.getElementsByTagName("item");
                    	for(int i=0;i<shareApclistnode.getLength();i++){
                    		Element shareApcelelment = (Element)shareApclistnode.item(i);
                        	if((shareApcelelment != null) && shareApcelelment.hasAttributes()){
                        		NamedNodeMap nodeMap = shareApcelelment.getAttributes();
                        		HashMap<String,Object> sItem = new HashMap<String,Object>();
                        		for(int j=0;j<nodeMap.getLength();j++){
                        			Node node = nodeMap.item(j);
                        			sItem.put(node.getNodeName(), node.getNodeValue());
                        		}
                    			sharelist.add(sItem);
                        	}	
                    	}
                	}
            	}	
        	}
        }
        return 0;
	}
	
	/**
	 * packageParmasData.将数据打包成请求xml
	 *
	 * @param funcname the function name
	 * @param paramsmap the request parameters
	 * @return the request xml, or an empty string on failure
	 */
	public static String 
				packageParmasData(String funcname, HashMap<String,Object> paramsmap){

	    // Any exception, from builder creation to serialization, is caught below and turns the
	    // result into an empty string.
	    try {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder = factory.newDocumentBuilder(); //创建DOM文档对象
	        Document document = builder.newDocument();
	        
	        Element rquest = document.createElement("request");		     //根元素request
	        // The function name always travels as the funName attribute of the request root.
	        rquest.setAttribute("funName", funcname);
	        
	        // An empty map omits the params element entirely, leaving only the request element
	        // with its funName attribute.
	        if(paramsmap.size() > 0){
	        	Element params = document.createElement("params"); 	 
	        	Iterator<Map.Entry<String,Object>> iter = paramsmap.entrySet().iterator();
	        	while(iter.hasNext()){
	        		Map.Entry<String,Object> entry = iter.next();
	        		Object key = entry.getKey();
	        		Object val = entry.getValue();
	        		// Each entry becomes an attribute of the single params element via toString; a
	        		// null key or value throws NullPointerException, which the catch below turns
	        		// into an empty string.
	        		params.setAttribute(key.toString(), val.toString());
	        	}
	        	rquest.appendChild(params);
	        }
	        
	        document.appendChild(rquest);
	   
	
	        StringWriter stringWriter = new StringWriter();
	        Transformer  serializer = TransformerFactory.newInstance().newTransformer();
	        // Declares utf-8 in the XML header only; the StringWriter holds characters, so turning
	        // the string into bytes is left to the caller.
	        serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
	        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
	        serializer.transform(new DOMSource(document), new StreamResult(stringWriter));
	        // Logs the full request, parameter values included, at info level before returning it.
	        Log.i("DeLanSDK", "packageParmasData:" + stringWriter.toString());
	        return stringWriter.toString();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    // Empty string is the failure signal; callers must check for it rather than expect an
	    // exception.
	    return "";
	}
}
