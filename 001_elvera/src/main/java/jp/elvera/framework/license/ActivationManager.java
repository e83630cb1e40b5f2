package jp.elvera.framework.license;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.exception.ActivationFailedException;
import jp.elvera.framework.io.IOUtils;
import jp.elvera.framework.plugin.PluginInformation;
import jp.elvera.framework.plugin.PluginLicense;

/**
 * Licence state and activation of plug-in packages.
 * <p>
 * Serial numbers, activations and their renewal are judged by the licence issuer alone. Its
 * activation server is reached by an HTTP POST of form data to the address in the system property
 * {@value #ACTION_URL_PROPERTY} (by default the issuer's own); it answers with HTTP 200 and a body.
 * What a successful activation returns is stored in the activation-keys folder as
 * {@code <plug-in ID>.key}, and at start the issuer is asked to confirm it. A plug-in with no stored
 * or no confirmed activation is not licensed.
 */
public final class ActivationManager
{
    private static final Logger LOGGER = Logger.getLogger(ActivationManager.class.getName());

    /**
     * The system property naming the address of the activation server.
     */
    public static final String ACTION_URL_PROPERTY = "elvera.activation.url";

    private static final String DEFAULT_ACTION_URL = "https://www.vendor.example/activation";

    private static final String KEY_FILE_EXTENSION = ".key";


    private ActivationManager()
    {
    }


    /**
     * Gets the licence of a plug-in package from its stored activation, as confirmed by the issuer.
     *
     * @param trialMode Whether the package runs in trial mode
     * @param pluginID The package ID
     * @param pluginName The package name
     * @param pluginInformation The information read from its plugin.xml
     * @return The licence; not licensed, with no serial number and expiry 0, when there is no
     *         confirmed activation
     */
    public static PluginLicense getPluginLicense(boolean trialMode, String pluginID, String pluginName,
            PluginInformation pluginInformation)
    {
        File keyFile = getKeyFile(pluginID);
        if (keyFile.isFile())
        {
            try
            {
                String activation = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8);
                Properties answer = post("verify", "plugin_id", pluginID, "plugin_name", pluginName,
                        "trial_mode", String.valueOf(trialMode), "activation", activation);
                // An answer that states no expiry (e.g. a page of another server) confirms nothing.
                long expiryTime = Long.parseLong(answer.getProperty("expiry_time"));
                // An expired licence keeps its serial number and expiry for the expiry alert.
                boolean inForce = expiryTime == 0 || expiryTime > System.currentTimeMillis() / 1000;
                return new PluginLicense(inForce, answer.getProperty("serial_number", ""), expiryTime);
            }
            catch (IOException | ActivationFailedException | NumberFormatException e)
            {
                LOGGER.log(Level.WARNING, "The activation of " + pluginName + " is not confirmed.", e);
            }
        }
        return new PluginLicense(false, "", 0);
    }


    /**
     * Checks the length of a serial number. Only the issuer knows the form of its serial numbers,
     * so only an empty one is refused here; the activation server judges the rest.
     *
     * @param serialNumber The serial number
     * @return {@code false} for an empty serial number
     */
    public static boolean isValidSerialNumberLength(String serialNumber)
    {
        return !serialNumber.isEmpty();
    }


    /**
     * Checks whether a serial number is for a plug-in. Only the issuer can tell; the activation
     * server answers that on activation, so every serial number is let through to it.
     *
     * @param pluginID The package ID
     * @param serialNumber The serial number
     * @return {@code true}
     */
    public static boolean isValidSerialNumber(String pluginID, String serialNumber)
    {
        return true;
    }


    /**
     * Asks the issuer whether a serial number is a trial one.
     *
     * @param serialNumber The serial number
     * @return {@code true} for a trial serial number
     * @throws ActivationFailedException if the issuer does not answer
     */
    public static boolean isTrialLicense(String serialNumber) throws ActivationFailedException
    {
        return "trial".equals(getSerialType(serialNumber));
    }


    /**
     * Asks the issuer whether a serial number is for 30 days.
     *
     * @param serialNumber The serial number
     * @return {@code true} for a 30-day serial number
     * @throws ActivationFailedException if the issuer does not answer
     */
    public static boolean is30DaysLicense(String serialNumber) throws ActivationFailedException
    {
        return "30days".equals(getSerialType(serialNumber));
    }


    /**
     * Activates a plug-in package with a serial number and stores the activation.
     *
     * @param pluginID The package ID
     * @param pluginName The package name
     * @param serialNumber The serial number
     * @throws ActivationFailedException if the issuer refuses or cannot be reached, or the
     *             activation cannot be stored
     */
    public static void runInitialActivation(String pluginID, String pluginName, String serialNumber)
            throws ActivationFailedException
    {
        String data = form("activate", "plugin_id", pluginID, "plugin_name", pluginName, "serial_number", serialNumber);
        saveActivation(pluginID, send(data), data);
    }


    /**
     * Renews the licence of a plug-in package with a new serial number and stores the activation.
     *
     * @param pluginID The package ID
     * @param pluginName The package name
     * @param currentSerialNumber The serial number of the licence in force
     * @param newSerialNumber The new serial number
     * @throws ActivationFailedException if the issuer refuses or cannot be reached, or the
     *             activation cannot be stored
     */
    public static void runRenewalActivation(String pluginID, String pluginName, String currentSerialNumber,
            String newSerialNumber) throws ActivationFailedException
    {
        String data = form("renew", "plugin_id", pluginID, "plugin_name", pluginName,
                "current_serial_number", currentSerialNumber, "serial_number", newSerialNumber);
        saveActivation(pluginID, send(data), data);
    }


    private static String getSerialType(String serialNumber) throws ActivationFailedException
    {
        try
        {
            return post("serial_type", "serial_number", serialNumber).getProperty("type");
        }
        catch (IOException e)
        {
            throw new ActivationFailedException(ActivationFailedException.SERVER_RESPONSE_ERROR,
                    "The activation server gave a wrong answer.", getActionURL());
        }
    }


    private static File getKeyFile(String pluginID)
    {
        return new File(IOUtils.FOLDER_ACTIVATION_KEYS, pluginID + KEY_FILE_EXTENSION);
    }


    private static void saveActivation(String pluginID, String activation, String data) throws ActivationFailedException
    {
        File keyFile = getKeyFile(pluginID);
        try
        {
            keyFile.getParentFile().mkdirs();
            Files.write(keyFile.toPath(), activation.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new ActivationFailedException(ActivationFailedException.HOST_SAVING_ERROR,
                    "The activation could not be saved.", getActionURL(), data);
        }
    }


    private static String getActionURL()
    {
        return System.getProperty(ACTION_URL_PROPERTY, DEFAULT_ACTION_URL);
    }


    /**
     * Form data of an action: the action, then name and value pairs.
     */
    private static String form(String action, String... namesAndValues)
    {
        StringBuilder sb = new StringBuilder("action=").append(action);
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
        {
            sb.append('&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }


    private static Properties post(String action, String... namesAndValues) throws ActivationFailedException, IOException
    {
        Properties answer = new Properties();
        answer.load(new StringReader(send(form(action, namesAndValues))));
        return answer;
    }


    /**
     * Posts form data to the activation server.
     *
     * @return The body of its HTTP 200 answer
     */
    private static String send(String data) throws ActivationFailedException
    {
        String actionURL = getActionURL();
        HttpURLConnection connection;
        try
        {
            connection = (HttpURLConnection)new URL(actionURL).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
        }
        catch (IOException e)
        {
            LOGGER.log(Level.INFO, "Cannot connect to " + actionURL, e);
            throw new ActivationFailedException(ActivationFailedException.SERVER_CONNECTION_ERROR,
                    "Cannot connect to the activation server.", actionURL, data);
        }
        try
        {
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                throw new ActivationFailedException(ActivationFailedException.SERVER_POSTING_ERROR,
                        "Cannot send the activation data.", actionURL, data);
            }
            int status;
            String body;
            try
            {
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            catch (IOException e)
            {
                throw new ActivationFailedException(ActivationFailedException.SERVER_RESPONSE_ERROR,
                        "No answer from the activation server.", actionURL, data);
            }
            String message = body.isBlank() ? "The activation server answered HTTP " + status + "." : body.trim();
            if (status >= 500)
            {
                throw new ActivationFailedException(ActivationFailedException.SERVER_INTERNAL_ERROR, message, actionURL, data);
            }
            if (status >= 400)
            {
                throw new ActivationFailedException(ActivationFailedException.SERVER_CLIENT_ERROR, message, actionURL, data);
            }
            if (status != HttpURLConnection.HTTP_OK)
            {
                throw new ActivationFailedException(ActivationFailedException.SERVER_RESPONSE_ERROR, message, actionURL, data);
            }
            return body;
        }
        finally
        {
            connection.disconnect();
        }
    }
}
