/*
 * Produces license expiry warnings for plugins whose license has an expiry time, and records in
 * config.xml which warning threshold comes next, so each threshold is announced once.
 * checkExpiration walks the plugin manager. For each plugin, alertOfExpiration buckets the time
 * remaining with checkAlertTime and compares the bucket with the stored threshold from
 * readResidualAlertDate. When a message is produced, it stores the next lower threshold through
 * setNextAlertTime. Every read and write reloads the XML file via getXMLConfiguration and saves at
 * once, so the state persists between runs, keyed by plugin ID; all times are in seconds.
 */
package jp.elvera.pluginmanagement;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.elvera.framework.plugin.DefaultPluginManager;
import jp.elvera.framework.plugin.IPluginLoader;
import jp.elvera.framework.plugin.PluginLicense;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.XMLConfiguration;

public class CheckPlugins {
  private static final Logger LOGGER = Logger.getLogger(CheckPlugins.class.getName());
  private final static String CONFIG_FILE = "config.xml";
  /**
   * The config key is this prefix, then the plugin ID, then the value-attribute suffix, so each
   * plugin keeps one stored number.
   */
  private final static String EXPIRATION_NEXTALERT_KEY = "license.nextalert.plugin";
  private final static String EXPIRATION_NEXTALERT_VALUE = "[@value]";
  /**
   * Seconds, not milliseconds: checkExpiration divides the clock by 1000, and the messages
   * multiply the expiry time by 1000 to build a Date.
   */
  private final static long ONE_DAY = 86400;
  private final static int REMAINING_DAYS_BEFORE_FIRST_ALARM = 7;

  /**
   * Returns a message when the current bucket is at or below the stored threshold, and null
   * otherwise. Example: with 5 days left on the first run, the bucket is 7 and the stored
   * threshold is created as 7, so the message shows and 3 days is stored. The next run in that
   * bucket reads 3, and 7 <= 3 fails, so nothing shows until 3 days or less remain.
   */
  private static String alertOfExpiration(long currentTime, long expiryTime,
      IPluginLoader pluginLoader) {
    // Check remaining time
    // Read information of previously alert which user dismissed
    // Check new alert and previously alert
    // Return message if need message

    String message = null;

    int alertDate = checkAlertTime(currentTime, expiryTime);

    int residualAlertDate = readResidualAlertDate(pluginLoader.getID(), alertDate);

    LOGGER.config(
        "pluginID:" + pluginLoader.getID() + "/checkedDate:" + alertDate + "/residualAlertDate:"
        + residualAlertDate);

    if (alertDate > 0) {
      if (residualAlertDate > 0 && alertDate <= residualAlertDate) {
        // show alert window
        String pluginName = pluginLoader.getLabel();
        message =
            "The license of '" + pluginName + "' will expire on " + (new Date(
            expiryTime * 1000)) + ".";

        setNextAlertTime(pluginLoader.getID(), alertDate);
      }
    } else if (alertDate == 0) {
      // After expiry the message shows once: setNextAlertTime(0) stores -1, and a later read of -1
      // suppresses it.
      if (residualAlertDate != -1) {
        // show alert window
        String pluginName = pluginLoader.getLabel();
        message = "The license of '" + pluginName + "' expired on " + (new Date(
            expiryTime * 1000)) + ".";

        setNextAlertTime(pluginLoader.getID(), alertDate);
      }
    }

    return message;
  }

  /**
   * Buckets the remaining seconds: (3,7] days gives 7, (2,3] gives 3, (1,2] gives 2, (0,1] gives
   * 1, expired gives 0, and more than 7 days falls through to -1. For example, 216000 s (2.5 days)
   * returns 3.
   */
  private static int checkAlertTime(long currentTime, long expireTime) {
    long checkTime = expireTime - currentTime;
    // Check remaining time
    if (3 * ONE_DAY < checkTime
        && checkTime <= REMAINING_DAYS_BEFORE_FIRST_ALARM * ONE_DAY) {
      return REMAINING_DAYS_BEFORE_FIRST_ALARM;
    } else if (2 * ONE_DAY < checkTime
        && checkTime <= 3 * ONE_DAY) {
      return 3;
    } else if (ONE_DAY < checkTime
        && checkTime <= 2 * ONE_DAY) {
      return 2;
    } else if (0 < checkTime && checkTime <= ONE_DAY) {
      return 1;
    } else if (checkTime <= 0) {
      return 0;
    } else {
      return -1;
    }
  }

  /**
   * Returns, in whole days, the bucket at or below which the next alert may show. It creates the
   * entry when none exists, and returns 0 when the file can't be loaded or the value can't be
   * read.
   */
  private static int readResidualAlertDate(String pluginID, int checkedDate) {

    int residualAlertDate = 0;
    String pluginKey = EXPIRATION_NEXTALERT_KEY + pluginID + EXPIRATION_NEXTALERT_VALUE;
    String message = null;

    XMLConfiguration config = getXMLConfiguration();

    try {

      message = "Could not read a value for " + pluginKey + ".";

      if (null != config) {

        // Read alart information from config file
        Long residualTime = config.getLong(pluginKey);

        if (null != residualTime) {

          if (residualTime > 0) {
            // Integer division turns stored seconds into days: 259200 gives 3, and 86400 gives 1.
            residualAlertDate = (int) (residualTime / ONE_DAY);
          } else {
            // Postexpiration
            residualAlertDate = (int) (residualTime / 1);

            // More than 7 days left while the stored value is spent (for example after renewal)
            // re-arms the cycle at 7 days; this call still returns the old value.
            if (checkedDate == -1) {
              config.setProperty(pluginKey, ONE_DAY * 7);
              try {
                config.save();
              } catch (ConfigurationException ex) {
                LOGGER.log(Level.INFO, "Failed to write a value for " + pluginKey, ex);
              }
            }
          }
        } else {
          // There is not value of "config.key".
          if (checkedDate > -1) {
            // On first sighting the current bucket is recorded (or 7 when expiry is far off), so
            // that bucket's alert shows right away.
            residualAlertDate = checkedDate;
          } else {
            residualAlertDate = REMAINING_DAYS_BEFORE_FIRST_ALARM;
          }

          config.setProperty(pluginKey, ONE_DAY * residualAlertDate);
          // Update config file
          try {
            config.save();
          } catch (ConfigurationException ex) {
            LOGGER.log(Level.INFO, "Failed to write a value for " + pluginKey, ex);
          }
        }
      }
    } catch (NoSuchElementException exception) {
      // The missing-key case gets the same first-sighting handling as the branch above.
      LOGGER.log(Level.CONFIG, message, exception);
      // There is not value of "config.key".
      if (checkedDate > -1) {
        residualAlertDate = checkedDate;
      } else {
        residualAlertDate = REMAINING_DAYS_BEFORE_FIRST_ALARM;
      }

      config.setProperty(pluginKey, ONE_DAY * residualAlertDate);
      // Update config file
      try {
        config.save();
      } catch (ConfigurationException ex) {
        LOGGER.log(Level.INFO, "Failed to write a value for " + pluginKey, ex);
      }
    } catch (ConversionException exception) {
      // A value that is not a number leaves the result 0, so no pre-expiry alert shows.
      LOGGER.log(Level.CONFIG, message, exception);
    } catch (IllegalArgumentException exception) {
      LOGGER.log(Level.CONFIG, message, exception);
    }

    return residualAlertDate;
  }

  /**
   * Stores, in seconds, the threshold after the alert just shown: bucket 7 stores 3 days, 3 stores
   * 2 days, 2 stores 1 day, 1 stores 0 and 0 stores -1. readResidualAlertDate then turns 3 days
   * back into 3.
   */
  private static void setNextAlertTime(String pluginID, int residualAlertDate) {

    long nextAlertTime = 0;
    String pluginKey = EXPIRATION_NEXTALERT_KEY + pluginID + EXPIRATION_NEXTALERT_VALUE;
    XMLConfiguration config = getXMLConfiguration();

    switch (residualAlertDate) {
      case 0:
        nextAlertTime = -1;   // Post expiration
        break;
      case 1:
        nextAlertTime = 0;
        break;
      case 2:
        nextAlertTime = 1 * ONE_DAY;
        break;
      case 3:
        nextAlertTime = 2 * ONE_DAY;
        break;
      case 7:
        nextAlertTime = 3 * ONE_DAY;
        break;
      default:
        nextAlertTime = 0;
    }

    // Without a loaded file nothing is recorded, so the same alert shows again on the next run.
    if (null != config) {
      config.setProperty(pluginKey, nextAlertTime);
      // Update config file
      try {
        config.save();
      } catch (ConfigurationException ex) {
        LOGGER.log(Level.INFO, "Failed to write a value for " + pluginKey, ex);
      }
    }
  }

  /**
   * Loads config.xml afresh on each call, so each read and write sees the file's current contents;
   * it returns null when neither attempt loads.
   */
  private static XMLConfiguration getXMLConfiguration() {
    XMLConfiguration config = null;
    String message = null;

    message = "Could not read a alert value for expiration.";

    // Read config file
    try {
      config = new XMLConfiguration(CONFIG_FILE);
    } catch (ConfigurationException ex) {
      // Fall back to the config file in the parent of the working directory
      File currentDir = new File(".").getAbsoluteFile().getParentFile();
      LOGGER.config("currentDir:" + currentDir.toString());
      try {
        config =
            new XMLConfiguration(new File(
            currentDir.toString() + "//" + CONFIG_FILE).toURI().toURL());
      } catch (ConfigurationException ex2) {
        LOGGER.log(Level.CONFIG, message, ex);
      } catch (MalformedURLException ex2) {
        LOGGER.log(Level.CONFIG, message, ex);
      }
      LOGGER.config("config file exists in parent folder.");

    }

    return config;
  }

  /**
   * Returns one message per plugin that is due an alert on this run, in plugin-manager order; the
   * list is empty when none are due.
   */
  public static List<String> checkExpiration(DefaultPluginManager pluginManager) {
    List<String> list = new ArrayList<String>();
    String message = null;

    // Check plugin expire
    Date date = new Date();
    // Seconds, to match the license expiry times and ONE_DAY.
    long currentTime = date.getTime() / 1000;
    long expiryTime = 0;

    for (IPluginLoader pluginLoader : pluginManager) {

      PluginLicense license = pluginManager.getPluginLicense(pluginLoader.getID());
      expiryTime = license.getExpiryTime();

      // an expiry time of 0 means there is no limit
      if (expiryTime > 0) {
        message = alertOfExpiration(currentTime, expiryTime, pluginLoader);

        if (null != message) {
          list.add(message);
        }

      }
    }


    return list;
  }
}
