/*
 * Starts and tracks a signature service that runs as a separate Java process from a JAR in the
 * local installation directory, building on JarLauncher. Class loading reads the installation info
 * file, then resolves the JAR name, path and JVM parameters. StartLauncher checks the
 * installation, logs a missing start path, then creates and starts one shared launcher or restarts
 * it once it has stopped. StopLauncher and IsLauncherRunning act on that same instance.
 */
package de.zenlatro.bea;

import de.zenlatro.config.database.ServerConfig;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.helper.JarLauncher;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.update.procilon.ProcilonInfoFile;
import de.zenlatro.core.update.procilon.ProcilonInstallationHelper;

import java.io.File;
import java.util.List;

public class SignatureLauncher extends JarLauncher
{
	/**
	 * Static initialisers run top to bottom, so this null assignment runs before the static block
	 * below, and the file object that block assigns is kept.
	 */
	protected static ProcilonInfoFile info_file = null;

	// the info file has to be read before JAR_FILE is resolved
	static {
		InitProcilonInstallationInfo();
	}

	static String 					DEFAULT_PROCILON_SECURE_PATH = LocalConfig.GetProcilonInstallationDir();
	static String 					DEFAULT_PROCILON_SECURE_NAME = "OperationsService-1.24.1-1-jar-with-dependencies.jar";

	static String 		PARAM1 = "-Dfile.encoding=UTF-8";
	static String 		PARAM1_1 = "-Djavax.net.ssl.trustStoreType=KeychainStore";
	static String 		PARAM_BIGSUR = "-Dsun.security.smartcardio.library=/System/Library/Frameworks/PCSC.framework/Versions/Current/PCSC";
	static String 		PARAM2 =  "-Dprocilon.psf.config=" + GetProcillonPath() + "/SecureFramework/Operations.xml";
	static String 		PARAM3 = "-Djava.util.logging.config.file="+ GetProcillonPath() + "/SecureFramework/logging.properties";
	static String 		PARAM_LINUX = "-Dsun.security.smartcardio.library=";


	/**
	 * Resolved during class initialisation after the info file has been read; GetProcillonName
	 * falls back to the default JAR name when no info file or no JAR name is available.
	 */
	static String JAR_FILE = GetProcillonName();
	static String JAR_PATH = GetProcillonPath();
	static Integer m_xmx_size = null;
	static Integer m_xms_size = null;

	static final String PATH_SMART_CARD_IO_Old_Version = "/lib/x86_64-linux-gnu/libpcsclite.so.1";
	static final String PATH_SMART_CARD_IO = "/usr/lib/x86_64-linux-gnu/libpcsclite.so.1";
	static final String PARAM_SMART_CARD_IO = "SMART_CARD_IO";
	static final String PARAM_SIGNATURE_LAUNCH_SIZE = "SIGNATURE_LAUNCH_SIZE";
	static final String PARAM_SIGNATURE_LAUNCH_INITIAL_SIZE = "SIGNATURE_LAUNCH_INITIAL_SIZE";





	private SignatureLauncher() {
		// Heap sizes are read, or taken from cache, before the superclass is built; then the
		// OS-specific parameters are added and the JAR directory is set to the installation path.
		super(JAR_FILE, GetXmxSize(), GetXmsSize());

		List<String> param_list = GetLaunchParams();
		AddParams(param_list);

		SetExecutableJarDir(JAR_PATH);

		LogHelper.LogDebug("Signatur Launcher jar file: " + JAR_FILE);
		LogHelper.LogDebug("Signatur Launcher jar path: " + JAR_PATH);
		LogHelper.LogDebug("Signatur Launcher params:");
		for (String param: param_list) {
			LogHelper.SimplePrintln(param);
		}
	}

	private static void InitProcilonInstallationInfo()
	{
		info_file = new ProcilonInfoFile();
		try {
			// Exceptions are logged and swallowed so class loading goes on; GetProcillonName then
			// uses the default name if no JAR name was read.
			info_file.Init();
		} catch (Exception e) {
			LogHelper.Error("Info-Datei der Signaturkomponente konnte nicht eingelesen werden", e);
		}
	}

	private List<String> GetLaunchParams()
	{
		// Linux and macOS add the smart card I/O library path for the child JVM; other systems get
		// only the first three parameters.
		if (Config.IsLinux()){
			return ListHelper.GetList(PARAM1, PARAM2, PARAM3, GetParam4ForLinux());
		}
		else if (Config.IsMac()){
			return ListHelper.GetList(PARAM1, PARAM2, PARAM3, GetParam4ForBigSur());
		}
		else{
			return ListHelper.GetList(PARAM1, PARAM2, PARAM3);
		}
	}

	private static String GetParam4ForBigSur() {
		return PARAM_BIGSUR;
	}
	private static String GetParam4ForLinux(){
		if (Config.IsLinux()) {
			String card_io_path = GetSmartCardIoLibPath();
			LogHelper.LogDebug("card io path '" + card_io_path + "' : " + new File(card_io_path).exists());
			return PARAM_LINUX + card_io_path;
		}
		return "";
	}


	private static int GetXmxSize() {
		if (m_xmx_size == null) {
			// Positive configured values win and zero or negative values fall back to 512; for
			// example, a setting of 1024 gives 1024 and 0 gives 512. The value is logged once and
			// then cached.
			int config_size = ServerConfig.GetConfig().GetKeyInt(PARAM_SIGNATURE_LAUNCH_SIZE);
			if (config_size > 0) {
				m_xmx_size = config_size;
			} else {
				m_xmx_size = 512;
			}

			LogHelper.Log(StringHelper.Format("signature launcher xmx configured to %s", m_xmx_size));
		}

		return m_xmx_size;
	}

	private static int GetXmsSize() {
		if (m_xms_size == null) {
			int config_size = ServerConfig.GetConfig().GetKeyInt(PARAM_SIGNATURE_LAUNCH_INITIAL_SIZE);
			if (config_size > 0) {
				m_xms_size = config_size;
				LogHelper.Log(StringHelper.Format("signature launcher xms configured to %s", m_xms_size));
			}
			else {
				// -1 is cached when no positive initial size is configured and is passed to the
				// superclass as it is.
				m_xms_size = -1;
			}
		}

		return m_xms_size;
	}

	private static String GetSmartCardIoLibPath()
	{
		String path = ServerConfig.GetConfig().GetKeyText(PARAM_SMART_CARD_IO);
		if (!path.isEmpty())
			return path;
		else
			return PATH_SMART_CARD_IO;
	}



	public static File GetOperationXml()
	{
		return new File(GetProcillonPath() + "/SecureFramework/Operations.xml");
	}

	public static String GetProcillonPath()
	{
		return LocalConfig.GetProcilonInstallationDir();
	}

	public static String GetProcillonName()
	{
		if (info_file!=null && !StringHelper.IsEmpty(info_file.GetJarName()))
			return info_file.GetJarName();
		else
			return DEFAULT_PROCILON_SECURE_NAME;

	}

	public static void main(String[] args)
	{
		try {
			StartLauncher();
		} catch (ZenlatroException e) {
			e.printStackTrace();
		}

		Config.Sleep(10000L);
	}

	private static SignatureLauncher sm_signature_manager_launcher = null;
	public static void StartLauncher() throws ZenlatroException
	{
		CheckProcilonInstallation();

		CheckStartPath();


		// On the first call the launcher is created and started, and the process is checked after
		// 200 ms. If it is not running, it is destroyed and the reference cleared so the next call
		// starts from scratch. Later calls do nothing while it runs and call Restart once it has
		// stopped.
		if (sm_signature_manager_launcher == null) {
			sm_signature_manager_launcher = new SignatureLauncher();
			sm_signature_manager_launcher.Start();

			Config.Sleep(200L);
			if (!sm_signature_manager_launcher.IsRunning()) {
				sm_signature_manager_launcher.Destroy();
				sm_signature_manager_launcher = null;

			}
		}
		else {
			if (sm_signature_manager_launcher.IsRunning()) {
				return;
			}
			else {
				sm_signature_manager_launcher.Restart();
			}
		}
	}

	public static void CheckProcilonInstallation() throws ZenlatroException
	{
		new ProcilonInstallationHelper();
		if (ProcilonInstallationHelper.CheckInstallation()) {
			return;
		}

		throw new ZenlatroException("Procilon Installation fehlerhaft");
	}

	public static boolean CheckStartPath()
	{
		File start_path = new File(GetProcillonPath());
		if (!start_path.exists()) {
			LogHelper.LogError(StringHelper.Format("Der Pfad '%s' zum Starten des Signaturdienstes existiert nicht", start_path.getAbsolutePath()));
		}
		// A missing path is only logged; the method returns true in every case, and StartLauncher
		// ignores the result.
		return true;
	}

	public static void StopLauncher()
	{
		if (sm_signature_manager_launcher != null) {
			// The reference is kept after Destroy, so a later StartLauncher finds it not running
			// and calls Restart rather than creating a new instance.
			sm_signature_manager_launcher.Destroy();
		}
	}

	public static boolean IsLauncherRunning()
	{
		if (sm_signature_manager_launcher != null) {
			return sm_signature_manager_launcher.IsRunning();
		}
		else {
			return false;
		}
	}

	public static void RetryStartOnlyOnce()
	{
		try {
			StartLauncher();
		} catch (ZenlatroException e) {
			LogHelper.Error("Erneuter Start des SignatureLauncher fehlgeschlagen", e);
		}
	}
}
