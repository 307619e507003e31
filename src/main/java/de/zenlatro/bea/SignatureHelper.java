/*
 * Signs and verifies documents through a local secure framework service, either with a qualified
 * key read from a signature card or with a remote signature key fetched after mTLS login. Signing
 * runs in order: ReadSecureClient opens a client, Step1_ProofDocuments picks the key, loads the
 * files and gets a proof report, then Step2_CreateSignatureFromProovedDocuments writes each
 * returned signature to the output file of its SignParam. These steps share instance state: the
 * client, the chosen key, the document list and a map from document UID to SignParam. GetCardInfo
 * must run first for the card key to be chosen; without it, signing takes the remote path. The
 * nested classes carry card, key, sign and verify data between callers and this helper.
 */
package de.zenlatro.bea;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;

import de.zenlatro.bea.exception.ZenlatroSecureClientException;
import de.zenlatro.bea.fernsignatur.Remote;
import de.zenlatro.bea.fernsignatur.auth.MTLSAuthenticator;
import de.zenlatro.bea.fernsignatur.auth.SampleMTLSProvider;
import de.zenlatro.bea.fernsignatur.remotekeys.RemoteSignatureKey;
import de.zenlatro.bea.fernsignatur.remotekeys.RemoteSignatureKeyJson;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.procilon.pronext.secureframework.client.ClientFactory;
import de.procilon.pronext.secureframework.client.SecureFrameworkClient;
import de.procilon.pronext.secureframework.client.exception.SecureFrameworkException;
import de.procilon.pronext.secureframework.client.exception.SystemCommunicationException;
import de.procilon.pronext.secureframework.client.exception.UnexpectedException;
import de.procilon.pronext.secureframework.client.model.Algorithm;
import de.procilon.pronext.secureframework.client.model.CardObject;
import de.procilon.pronext.secureframework.client.model.CertificateTypeType;
import de.procilon.pronext.secureframework.client.model.Document;
import de.procilon.pronext.secureframework.client.model.KeyObject;
import de.procilon.pronext.secureframework.client.model.ProofReport;
import de.procilon.pronext.secureframework.client.model.RemoteSignatureKeyData;
import de.procilon.pronext.secureframework.client.model.SignatureContainerFormat;
import de.procilon.pronext.secureframework.client.model.SignatureParameter;
import de.procilon.pronext.secureframework.client.model.VerifyReport;
import de.procilon.pronext.secureframework.client.model.VerifySignatureParameter;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

public class SignatureHelper implements AutoCloseable
{
	/**
	 * Returned by GetSignatureFileSuffix whatever container format is set.
	 */
	private static final String PKCS7 = "pkcs7";
	/**
	 * Object identifier of SHA-256, set as the hash algorithm for every signature request.
	 */
	private static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";
	/**
	 * Result of GetCardInfo: details of the first card found and one KeyInfo for each of its
	 * signature keys that has a key holder.
	 */
	public static class CardInfo
	{
		public static enum KeyType
		{
			qualifiziert, forgeschritten, fernsignatur, unbekannt;
			/**
			 * Gives the display text; the advanced constant maps to "fortgeschritten", and
			 * unbekannt or any other value maps to "unbekannt".
			 */
			public String GetText()
			{
				switch(this)
				{
					case qualifiziert : return "qualifiziert";
					case forgeschritten : return "fortgeschritten";
					case fernsignatur : return "fernsignatur";
					default : return "unbekannt";
				}
			}
		};
		
		/**
		 * Holder name, serial number and type of one card key, filled in field by field by
		 * GetCardInfo.
		 */
		public static class KeyInfo
		{
			String m_owner = "";
			String m_seriennummer = "";
			KeyType m_keytype = KeyType.unbekannt;
			public String GetOwner()
			{
				return m_owner;
			}
			public String GetSeriennummer()
			{
				return m_seriennummer;
			}
			public KeyType GetKeyType()
			{
				return m_keytype;
			}
			public boolean IsQualified()
			{
				return KeyType.qualifiziert.equals(GetKeyType());
			}
			public boolean IsAdvanced()
			{
				return KeyType.forgeschritten.equals(GetKeyType());
			}
			public boolean IsFernsignatur()
			{
				return KeyType.fernsignatur.equals(GetKeyType());
			}
		};
		
		/**
		 * These defaults stay in place when no card is found.
		 */
		String m_cardreader = "nicht verfügbar";
		String m_cardname = "nicht verfügbar";
		String m_identifier = "";
		List<KeyInfo> m_key_info_list = new LinkedList<KeyInfo>();

		public String GetCardReader()
		{
			return m_cardreader;
		}
		public String GetCardName()
		{
			return m_cardname;
		}
		public List<KeyInfo> GetKeyInfoList()
		{
			return m_key_info_list;
		}
		/**
		 * Returns the owner of the first key of the given type in list order, or "" if no key has
		 * that type.
		 */
		public String GetInhaber(KeyType keytype)
		{
			for(KeyInfo key : m_key_info_list)
			{
				if(keytype.equals(key.GetKeyType()))
				{
					return key.GetOwner();
				}
			}
			return "";
		}
		/**
		 * Same lookup as GetInhaber, giving the serial number instead.
		 */
		public String GetSeriennummer(KeyType keytype)
		{
			for(KeyInfo key : m_key_info_list)
			{
				if(keytype.equals(key.GetKeyType()))
				{
					return key.GetSeriennummer();
				}
			}
			return "";
		}
		public boolean IsQualifiedSignature()
		{
			for(KeyInfo key: m_key_info_list)
			{
				if(key.IsQualified())
					return true;
			}
			return false;
		}
		public boolean IsAdvancedSignature()
		{
			for(KeyInfo key: m_key_info_list)
			{
				if(key.IsAdvanced())
					return true;
			}
			return false;
		}
		
		/**
		 * True if any key is a remote signature key, or else if the card identifier equals
		 * CARD_BRAK_ID, even when no key of that type was read.
		 */
		public boolean IsFernsignatur() {
			for(KeyInfo key: m_key_info_list)
			{
				if(key.IsFernsignatur()) {
					return true;
				}
			}
			return m_identifier.equals(CARD_BRAK_ID);
		}
	};
	
	/**
	 * Input to VerifySignature, which also writes its outputs (verified flag and XML report) back
	 * into this object.
	 */
	public static class VerifyParam
	{
		File m_input_file = null;
		File m_signature_file = null;
		File m_report_file = null;
		boolean m_verified = false;
		String m_xml_report = "";
		private String m_file_name = "";
		
		public VerifyParam(File input_file, File signature_file)
		{
			m_input_file = input_file;
			m_signature_file = signature_file;
		}
		/**
		 * With a report file set, VerifySignature also writes a PDF report to that file.
		 */
		public VerifyParam(File input_file, File signature_file, File report_file)
		{
			this(input_file, signature_file);
			m_report_file = report_file;
		}
		
		public void SetVerified(boolean verified)
		{
			m_verified  = verified;
		}
		public boolean IsVerified()
		{
			return m_verified;
		}
		
		public boolean IsReportFile()
		{
			return m_report_file != null;
		}
		public File GetReportFile()
		{
			return m_report_file;
		}
		public File GetInputFile()
		{
			return m_input_file;
		}
		public File GetSignatureFile()
		{
			return m_signature_file;
		}
		public void SetXmlReport(String report)
		{
			m_xml_report = report;
		}
		public String GetXmlReport()
		{
			return m_xml_report;
		}
		/**
		 * Falls back to the input file's own name while no name has been set, so
		 * VerifyQualifiedSignature can pass a display name that differs from the file on disk.
		 */
		public String GetFileName()
		{
			if(m_file_name.isEmpty())
			{
				return m_input_file.getName();
			}
			return m_file_name;
		}
		public void SetFileName(String name )
		{
			m_file_name = name;
		}
	}
	
	/**
	 * One document to sign: the UID is the key that links the framework's result back to this
	 * object, and errors from writing the output are stored here, not thrown.
	 */
	public static class SignParam
	{
		/**
		 * Field initializers run here, so a SignParam built this way keeps ZenlatroUID.NullID()
		 * until the public constructor replaces it.
		 */
		private SignParam(File input, File output)
		{
			m_input_file = input;
			m_sign_file = output;
		}

		public SignParam(ZenlatroUID doc_uid, File input, File output)
		{
			this(input, output);
			m_doc_uid = doc_uid;
		}

		ZenlatroUID m_doc_uid = ZenlatroUID.NullID();
		String m_postworkflow_name = "";
		File m_input_file = null;
		File m_sign_file = null;
		String m_error_message = "";
		boolean m_error = false;

		public boolean IsError() {
			return m_error;
		}

		public void SetPostworkflowName(String name)
		{
			m_postworkflow_name = name;
		}
		public String GetPostworkflowName()
		{
			return m_postworkflow_name;
		}
		public String GetErrorMessage()
		{
			return m_error_message;
		}
		public ZenlatroUID GetDocUid()
		{
			return m_doc_uid;
		}
		public File GetSignatureFile()
		{
			return m_sign_file;
		}
		public File GetInputFile()
		{
			return m_input_file;
		}
		/**
		 * Called by Step2 when decoding or writing this document's signature fails; other
		 * documents in the batch are still written.
		 */
		public void SetError(String error_message)
		{
			m_error = true;
			m_error_message = error_message;
		}
	}
	
	/**
	 * Set by ReadSecureClient and set to null by CloseSecureClient; every call that uses the
	 * framework needs it set.
	 */
	SecureFrameworkClient m_secure_client = null;
	/**
	 * Stays null until GetCardInfo runs; the Is...Certificate checks return false while it is
	 * null.
	 */
	private CardInfo m_card_info = null;
	private ProofReport m_proofReport = null;
	/**
	 * The three fields below are set by Step1 and read by Step2, so Step2 depends on the result of
	 * the latest Step1 call.
	 */
	private KeyObject m_qualifiedOrFernsignaturKey;
	private LinkedList<Document> m_documentList;
	private HashMap<ZenlatroUID, SignParam> m_uid_param_map;
	/**
	 * Detached PKCS7 by default; SetInlinePdf switches to PDF output for all later signing calls
	 * on this instance.
	 */
	private SignatureContainerFormat m_container_format = SignatureContainerFormat.PKCS7_DETACHED;
	public static final String CARD_BRAK_ID = "https://www.bnotk.de/bea-card";

	public void SetInlinePdf()
	{
		m_container_format = SignatureContainerFormat.PDF;
	}
	public boolean IsDetached()
	{
		return m_container_format == SignatureContainerFormat.PKCS7_DETACHED;
	}
	/**
	 * Registers the mTLS security provider before any client is created.
	 */
	public SignatureHelper() throws ZenlatroSecureClientException
	{
		InitSecurityProvider();
	}
	
	/**
	 * A ConnectException becomes the message "Netzwerkfehler"; any other failure is logged and
	 * rethrown with its localized message.
	 */
	public void ReadSecureClient() throws ZenlatroSecureClientException
	{
		try
		{
			ReadSecureClientIntern();
		}
		catch (ConnectException ej)
		{
			LogHelper.Error1(ej);
			throw new ZenlatroSecureClientException("Netzwerkfehler");
		}
		catch (Exception ex)
		{
			LogHelper.Error1(ex);
			throw new ZenlatroSecureClientException("Fehler: " + ex.getLocalizedMessage());
		}
	}

	private void ReadSecureClientIntern() throws Exception 
	{
		// Timeouts come from local configuration and go to the Jersey client the framework client
		// uses.
		URI local_uri = GetLocalURI();
		int read_timeout = LocalConfig.GetSignatureReadTimeout();
		int connect_timeout = LocalConfig.GetSignatureConnectTimeout();
		Client jersey_client = ClientFactory.create(null, connect_timeout, read_timeout);
		m_secure_client = new SecureFrameworkClient(local_uri, jersey_client);
	}
	
	private URI GetLocalURI() throws URISyntaxException
	{
		try
		{
			String uri_string = SignatureOperationXmlHelper.GetProcilonServiceUrlString();
			LogHelper.Log1(uri_string);
			return new URI(uri_string);
		}
		catch (Exception e)
		{
			LogHelper.Log1(e.getLocalizedMessage());
			return new URI("http://127.0.0.1:10000");
		}
	}

	private URI GetIDPURL() throws URISyntaxException
	{
		return URI.create("https://login.bnotk.de/auth/realms/RemoteSignature");
	}
	
	private URI GetKeymanagerURL()
	{
		return URI.create("https://eid.bnotk.de/KeyManager");
	}
	
	/**
	 * Signs one file under ZenlatroUID.NullID(); that UID is the document id the result is later
	 * matched by.
	 */
	public void CreateQualifiedSignature(File input, File output) throws Exception
	{
		SignParam sign_param = new SignParam(ZenlatroUID.NullID(), input, output);
		CreateQualifiedSignature(sign_param);
	}
	
	public void CreateQualifiedSignature(SignParam sign_param) throws Exception
	{
		List<SignParam> sign_param_list = new LinkedList<SignParam>();
		sign_param_list.add(sign_param);
		CreateQualifiedSignature(sign_param_list);
	}
	
	/**
	 * Opens its own helper and client, and try-with-resources clears the client when done, even
	 * after a failed verification.
	 */
	public static void VerifyQualifiedSignature(File doc_file, File sig_file, File pruef_file, String docname) throws Exception
	{
		try(SignatureHelper signHelper = new SignatureHelper())
		{
			signHelper.ReadSecureClient();
			VerifyParam param = new VerifyParam(doc_file, sig_file, pruef_file);
			param.SetFileName(docname);
			signHelper.VerifySignature(param);
		}
	}
	
	/**
	 * The finally block clears the client on success and on failure, so each signing call starts
	 * with a new client.
	 */
	public void CreateQualifiedSignature(Collection<SignParam> sign_param_list) throws Exception
	{
		try
		{
			ReadSecureClient();
			Step1_ProofDocuments(sign_param_list);
			Step2_CreateSignatureFromProovedDocuments();
		}
		finally
		{
			CloseSecureClient();
		}
	}
	
	/**
	 * The check keeps the same provider from being added again when many helpers are created in
	 * one JVM.
	 */
	private static void InitSecurityProvider()
	{
		if(Security.getProvider(SampleMTLSProvider.INSTANCE.getName()) == null)
		{
			Security.addProvider(SampleMTLSProvider.INSTANCE);
		}
	}
	
	/**
	 * Needs Step1_ProofDocuments to have run on this instance; it sends the stored documents,
	 * proof report and key in one request.
	 */
	public void Step2_CreateSignatureFromProovedDocuments() throws Exception
	{
		Algorithm hashAlgorithm = new Algorithm();
		hashAlgorithm.setOid(OID_SHA256);
		
		SignatureParameter signParam = new SignatureParameter();
		signParam.setDocuments(m_documentList);
		signParam.setProofReport(m_proofReport);
		// The proof report is sent along, and this flag tells the framework to ignore its results.
		signParam.setIgnoreProofReportResults(true);
		signParam.setKeyObject(m_qualifiedOrFernsignaturKey);
		signParam.setHashAlgorithm(hashAlgorithm);
		signParam.setSignatureContainerFormat(m_container_format);
		
		Map<String, String> signatureMap = new HashMap<String, String>();
		try
		{
			// The result maps each document id to its Base64 signature or signed PDF; a failure
			// here is logged and rethrown, so no file is written.
			signatureMap.putAll(m_secure_client.createSignatures(signParam));
		}
		catch(Exception e)
		{
			LogHelper.Error1(e);
			throw e;
		}
		
		// The result is written to the sign files in both modes: the detached PKCS7 signature, or
		// in PDF mode (SetInlinePdf) the signed PDF.
		{
			for(String key : signatureMap.keySet())
			{
				// Keys are the document ids set in Step1 from GetTextFromUID, turned back into
				// UIDs to find their SignParam.
				ZenlatroUID uid = ZenlatroUID.GetUIDFromText(key);
				SignParam sign_param = m_uid_param_map.get(uid);
				if(sign_param != null)
				{
					try
					{
						String value = signatureMap.get(key);
						byte[] decode_sign = DatatypeConverter.parseBase64Binary(value);
						Files.write(sign_param.GetSignatureFile().toPath(), decode_sign);
					}
					catch(Exception e)
					{
						sign_param.SetError(e.getLocalizedMessage());
						LogHelper.Error1(e);
					}						
				}
				else
				{
					LogHelper.LogError("could not fetch SignParam for key: " + key);
				}
			}
		}
	}

	/**
	 * The key is fetched first, so a failed login or card read stops before any file is read.
	 */
	public void Step1_ProofDocuments(Collection<SignParam> sign_param_list) throws Exception
	{
		m_qualifiedOrFernsignaturKey = GetKeyObject();
		m_documentList = new LinkedList<Document>();
		m_uid_param_map = new HashMap<ZenlatroUID, SignParam>();
		
		for (SignParam sign_param : sign_param_list)
		{
			// The id of each document is the text of its UID; if two SignParams share a UID, both
			// documents are sent but the map keeps only the last SignParam.
			Document document = GetDocument(sign_param.GetInputFile());
			document.setFileName(sign_param.GetInputFile().getName());
			document.setId(sign_param.GetDocUid().GetTextFromUID());
			m_documentList.add(document);
			m_uid_param_map.put(sign_param.GetDocUid(), sign_param);
		}
		
		m_proofReport = m_secure_client.checkDocuments(m_documentList);
	}

	/**
	 * Reads the whole file into memory and sends it Base64-encoded; a null file gives an
	 * IOException, not a NullPointerException.
	 */
	private Document GetDocument(File inputFile) throws IOException
	{
		if(inputFile == null)
			throw new IOException("SignatureHelper.GetDocumentFile: input file should not be null");
		byte[] bytedata = Files.readAllBytes(inputFile.toPath());
		Document doc = new Document();
		doc.setData(DatatypeConverter.printBase64Binary(bytedata));
		return doc;
	}
	public boolean IsQualifiedCertificate()
	{
		return m_card_info != null && m_card_info.IsQualifiedSignature();
	}
	
	public boolean IsFernSignatur(){
		return m_card_info != null && m_card_info.IsFernsignatur();
	}
	
	public boolean IsAdvancesCertificate()
	{
		return m_card_info != null && m_card_info.IsAdvancedSignature();
	}
	
	/**
	 * Needs a card and reader; only the first card in the list is read. The client is opened here
	 * and cleared in finally, so later calls must open it again.
	 */
	public CardInfo GetCardInfo() throws Exception
	{
		try
		{
			ReadSecureClient();
			m_card_info = new CardInfo();
			Collection<CardObject> card_list = ReadCardList();
			if(!card_list.isEmpty())
			{
				CardObject card = card_list.iterator().next();
				m_card_info.m_cardreader = card.getCardReader().getName();
				m_card_info.m_cardname = card.getCardName();
				m_card_info.m_identifier = card.getCardIdentifier();
				LogHelper.Log1("card identifier: "+ card.getCardIdentifier());
				
				Collection<KeyObject> signature_key_list = m_secure_client.getSignatureKeys(card);
				for (KeyObject key : signature_key_list)
				{
					if (key != null)
					{
						if (key.getKeyHolder() != null)
						{
							CardInfo.KeyInfo key_info = new CardInfo.KeyInfo();
							key_info.m_owner = key.getKeyHolder().getCn();
							key_info.m_seriennummer = key.getKeyHolder().getSerialNumber();
							// Certificate types other than QUALIFIED and ADVANCED are recorded as
							// fernsignatur.
							if(key.getCertificateType().getType() == CertificateTypeType.QUALIFIED)
							{
								key_info.m_keytype = CardInfo.KeyType.qualifiziert;
							}
							else if(key.getCertificateType().getType() == CertificateTypeType.ADVANCED)
							{
								key_info.m_keytype = CardInfo.KeyType.forgeschritten;
							}
							else {
								key_info.m_keytype = CardInfo.KeyType.fernsignatur;
							}
							m_card_info.m_key_info_list.add(key_info);
						}
					}
				}
			}
			return m_card_info;
		}
		finally
		{
			CloseSecureClient();
		}
	}
	
	/**
	 * Uses the card's qualified key only if the last GetCardInfo found one; in every other case it
	 * uses remote signing, which needs network access to the identity provider and key manager.
	 */
	private KeyObject GetKeyObject() throws Exception
	{
		if(IsQualifiedCertificate())
			return GetCardKeyObject(CertificateTypeType.QUALIFIED);
		return GetFernKeyObject();
	}
	
	private KeyObject GetFernKeyObject() throws Exception {
		URI idp_url = GetIDPURL();
		URI keymanager_url = GetKeymanagerURL();
		
		// The mTLS login runs through the secure framework client and returns the ID token used
		// for the key list and the token augmentation.
		String idToken = MTLSAuthenticator.authenticate(m_secure_client, URI.create(idp_url + "/auth/tls"));
		LogHelper.Log1("fernsignatur: received idToken through mTLS auth");
		
		List<RemoteSignatureKeyJson> remoteKeys = Remote.listKeys(keymanager_url, idToken);
		LogHelper.Log1("fernsignatur: found " + remoteKeys.size() + " remote signature keys");
		// The first key the key manager lists is used.
		RemoteSignatureKey key = remoteKeys.get(0).toRemoteSignatureKey();
		
		// A fresh EC key pair for each call: its public key is bound into the augmented token, and
		// its private key signs the SAD data below.
		KeyPair sadKeyPair = generateSadKeyPair();
		LogHelper.Log1("fernsignatur: generated the SAD Keypair");
		String remoteSignToken = Remote.augmentToken(URI.create(idp_url + "/id-token/sad"), sadKeyPair.getPublic(), idToken);
		LogHelper.Log1("fernsignatur: augmented the idToken with the sad public key");
		RemoteSignatureKeyData rsKeyData = new RemoteSignatureKeyData();
		rsKeyData.setCertificate(Base64.getEncoder().encodeToString(key.getCertificate().getEncoded()));
		rsKeyData.setIdToken(remoteSignToken);
		rsKeyData.setKeyId(key.getKeyId());
	
		KeyObject sakRemoteKey = m_secure_client.createRemoteSignatureKey(rsKeyData);
		
		// Sign the SAD data in the background as soon as the secure framework provides it; the task
		// keeps its own reference to the client, which CloseSecureClient clears.
		SecureFrameworkClient secure_client = m_secure_client;
		// Failures in this task are only logged, so the signing caller does not see them as
		// exceptions.
		ZenlatroThreadPoolHelper.AddTask(() -> {
			try
			{
				// Both the fetch and the update are keyed by the application id of the remote
				// key's crypto marker.
				byte[] sadTbs = secure_client.retrieveRemoteSignatureTbsData(sakRemoteKey.getCryptoMarker().getApplicationId());
				LogHelper.Log1("fernsignatur: unsigned sad data available");
				
				Signature signer = Signature.getInstance("SHA256withECDSA");
				signer.initSign(sadKeyPair.getPrivate());
				signer.update(sadTbs);
	
				LogHelper.Log1("fernsignatur: signed sad");
				byte[] signature = signer.sign();
				secure_client.updateRemoteSadSignature(sakRemoteKey.getCryptoMarker().getApplicationId(), signature);
				LogHelper.Log1("fernsignatur: supplied sad to secureFramework");
			}
			catch(SecureFrameworkException | GeneralSecurityException e ) {
				LogHelper.Error1("fernsignatur dispatch signature creation ",e);
			}
		});
		
		return sakRemoteKey;
	}
	
	/**
	 * Returns the first key of the given type that has a key holder, searching all cards in turn;
	 * null if none matches.
	 */
	private KeyObject GetCardKeyObject(CertificateTypeType type) throws Exception
	{
		for(CardObject card : ReadCardList())
		{
			Collection<KeyObject> signatureKeys = m_secure_client.getSignatureKeys(card);
			for (KeyObject key : signatureKeys)
			{
				if (key == null) continue;
				if (key.getKeyHolder() == null) continue;
				if(type.equals(key.getCertificateType().getType()))
				{
					return key;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps framework errors in ZenlatroSecureClientException with a German message for each kind:
	 * no connection, communication error, unexpected error, or any other.
	 */
	private Collection<CardObject> ReadCardList() throws ZenlatroSecureClientException
	{
		try
		{
			return ReadCardListIntern();
		}
		catch (ClientHandlerException ej)
		{
			LogHelper.Error1(ej);
			throw new ZenlatroSecureClientException("Keine Verbindung zur Signaturkomponente");
		}
		catch (SystemCommunicationException es)
		{
			LogHelper.Error1(es);
			throw new ZenlatroSecureClientException("Fehler bei der Kommunikation mit der Signaturkomponente");
		}
		catch (UnexpectedException ue)
		{
			LogHelper.Error1(ue);
			throw new ZenlatroSecureClientException("Unerwarteter Fehler bei Kommunikation mit der Signaturkomponente");
		}
		catch (Exception ex)
		{
			LogHelper.Error1(ex);
			throw new ZenlatroSecureClientException("Fehler: " + ex.getLocalizedMessage());
		}
	}	
	private Collection<CardObject> ReadCardListIntern() throws Exception
	{
		return m_secure_client.getCards();
	}

	/**
	 * Reads the signature file whole and wraps it Base64-encoded in the framework's Signature
	 * model.
	 */
	private static de.procilon.pronext.secureframework.client.model.Signature GetSignature(File file) throws IOException
	{
		byte[] bytedata = Files.readAllBytes(file.toPath());
		return new de.procilon.pronext.secureframework.client.model.Signature(DatatypeConverter.printBase64Binary(bytedata));
	}
	
	/**
	 * Needs an open client from ReadSecureClient; unlike signing, it does not open or clear the
	 * client itself.
	 */
	public void VerifySignature(VerifyParam verify_param) throws Exception
	{
		Document inputDocument = GetDocument(verify_param.GetInputFile());
		de.procilon.pronext.secureframework.client.model.Signature signatureObject = GetSignature(verify_param.GetSignatureFile());
		signatureObject.setSignatureFileName(verify_param.GetFileName());
		VerifySignatureParameter verifyParameter = new VerifySignatureParameter();
		verifyParameter.setDocument(inputDocument);
		verifyParameter.setSignature(signatureObject);
		VerifyReport verifyReport = m_secure_client.verifySignature(verifyParameter);

		// The report arrives as Base64 XML and is decoded with the platform default charset before
		// parsing.
		String xml_report = new String(DatatypeConverter.parseBase64Binary(verifyReport.getReport()));
		verify_param.SetXmlReport(xml_report);
		
		verify_param.SetVerified(ZenlatroSignatureResultParser.IsResultSuccess(xml_report));
		
		if(verify_param.IsReportFile())
		{
			// The PDF report is made only when a report file was given, from the same VerifyReport
			// just received.
			byte[] pdf_report_byte = m_secure_client.transformVerifyReportsToPDF(new VerifyReport[]{verifyReport});
			Files.write(verify_param.GetReportFile().toPath(), pdf_report_byte);
		}
	}
	
	@Override
	public void close()
	{
		CloseSecureClient();
	}
	
	/**
	 * Only drops the reference; the background SAD task keeps its own copy of the client.
	 */
	public void CloseSecureClient()
	{
		m_secure_client = null;
	}
	public static String GetSignatureFileSuffix()
	{
		return PKCS7;
	}

	/**
	 * EC key on the secp521r1 curve, paired with the SHA256withECDSA signature used for the SAD
	 * data.
	 */
	private static KeyPair generateSadKeyPair() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
		keyPairGenerator.initialize(new ECGenParameterSpec("secp521r1"));
		return keyPairGenerator.generateKeyPair();
	 }
}
