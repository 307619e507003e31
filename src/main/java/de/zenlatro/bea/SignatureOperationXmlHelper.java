/*
 * Reads and rewrites the bindAdress URL stored in Operations.xml under the signature installation
 * directory. It returns the URL's full text, its port as a string or an int, or saves a copy with
 * a new port. The reading and writing methods throw an IOException naming the path when the file
 * does not exist.
 */
package de.zenlatro.bea;

import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.jdom.Element;

public class SignatureOperationXmlHelper
{
	public static void main(String[] arg)
	{
		try {
			System.out.println(GetProcilonServiceUrlString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String GetProcilonServiceUrlString() throws Exception
	{
		File operationxml = SignatureLauncher.GetOperationXml();
		if (operationxml.exists()) {
			XmlHelper helper = new XmlHelper();
			Element root = helper.GetRootElement(operationxml.getAbsolutePath());
			Element bind_adress = helper.GetElement(root, "bindAdress");

			return bind_adress.getText();
		}

		throw new IOException(operationxml.getAbsolutePath() + " existiert nicht.");

	}


	public static String GetProcilonServicePortString() throws Exception
	{
		File operationxml = SignatureLauncher.GetOperationXml();
		if (operationxml.exists()) {
			XmlHelper helper = new XmlHelper();
			Element root = helper.GetRootElement(operationxml.getAbsolutePath());
			Element bind_adress = helper.GetElement(root, "bindAdress");

			URL url = new URL(bind_adress.getText());
			return "" + url.getPort();
		}

		throw new IOException(operationxml.getAbsolutePath() + " existiert nicht.");

	}

	public static int GetProcilonServicePort() throws Exception
	{
		return StringHelper.Int(GetProcilonServicePortString());
	}

	public static void SetProcilonServicePort(String port) throws Exception
	{
		File operationxml = SignatureLauncher.GetOperationXml();
		if (operationxml.exists()) {
			XmlHelper helper = new XmlHelper();
			Element root = helper.GetRootElement(operationxml.getAbsolutePath());
			Element bind_adress = helper.GetElement(root, "bindAdress");

			URL url = new URL(bind_adress.getText());
			URL updated_url = new URL(url.getProtocol(), url.getHost(), StringHelper.Int(port), url.getFile());

			bind_adress.setText(updated_url.toString());
			helper.SaveXmlFile(operationxml.getAbsolutePath(), root);
			return;
		}

		throw new IOException(operationxml.getAbsolutePath() + " existiert nicht.");

	}





}
