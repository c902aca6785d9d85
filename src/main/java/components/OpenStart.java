/*
 * Opens local files, mailto targets and http, https or ftp addresses in the platform's default
 * handler by running an OS-specific external command. main passes each argument to Launch after
 * turning "#+#" into spaces. Launch sorts the target into web address, mail or local file; for a
 * file it checks that the file exists and resolves its absolute path, then hands the target to
 * openWith. openWith chooses a command from the os.name property, starts the process, drains its
 * output and returns it. On Linux, openWith detects KDE or GNOME through shell variables on first
 * use and caches the result in desktopEnv.
 */
package components;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Zum oeffnen von Webseiten, Mailprogrammen, Editoren...
 */
public class OpenStart {

  /**
   * Null until the first Linux launch, then "kde", "gnome" or the empty string for neither; kept
   * for the rest of the run, so the shell probes happen at most once.
   */
  private static String desktopEnv = null;
  
  /**
   * Hauptprogramm
   */
  public static void main(String[] args) throws IOException {
    String pfad = null;
    if (args.length < 1) {
      System.out.println("Verwendung: java -jar OpenStart \"Datei|Url\"");
      return;
    }
    for (int i = 0; i < args.length; i++) {
      pfad = args[i];
      // For example "My#+#File.txt" becomes "My File.txt". An IOException from Launch ends the
      // loop, so later arguments are not opened.
      pfad = pfad.replace("#+#", " ");
      Launch(pfad);
    }
    System.out.println("Done.");
  } // public static void main

  /**
   * Umgebungsvariable auslesen
   */
  private static String shellVariable(String variable) {
    try {
      // The shell expands the variable and echo prints it, so the first output line holds its
      // value; the name is placed unquoted into the shell command.
      Process process = Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", "echo $" + variable }); 
      BufferedReader shellOutput = new BufferedReader( 
          new InputStreamReader(process.getInputStream()));
      String zeile = shellOutput.readLine(); 
      // No output line, a blank value and any exception all yield "", which openWith treats as an
      // unset variable.
      if (zeile == null) return "";
      return zeile.trim();
    }
    catch (Exception e) {
    }
    return "";
  } // private static String shellVariable
  
  /**
   * Ermittelt das Betriebssystem und die Zusatzinfos fuer den Aufruf des Programms
   * @param target Pfad und Dateiname der Datei oder die URL
   * @return der gestartete Prozess oder null bei einem Fehler
   */
  private static Process openWith(String target) {
    System.out.println("Detecting OS...");
    try {
      List<String> commands = null; // Befehle und Parameter
      /* [Windows] */
      if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
        System.out.print("Windows ");
        if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS ME") != -1) {
          System.out.println("Millenium Edition");
        }
        if (System.getProperty("os.name").toUpperCase().indexOf("VISTA") != -1) {
          System.out.println("VISTA");
        }
        if (System.getProperty("os.name").toUpperCase().indexOf("XP") != -1) {
          System.out.println("XP");
        }
        if (System.getProperty("os.name").toUpperCase().indexOf("2000") != -1) {
          System.out.println("2000");
        }
        commands = new LinkedList<String>();
        commands.add("rundll32.exe");
        commands.add("url.dll,FileProtocolHandler");
        commands.add(target);
        // On 95 or 98 the rundll32 list built above is dropped and command.com start is run and
        // returned directly; other Windows versions run the rundll32 list further down.
        if (System.getProperty("os.name").toUpperCase().indexOf("95") !=
          -1 || System.getProperty("os.name").toUpperCase().
            indexOf("98") != -1) {
          System.out.println("95/98");
          return Runtime.getRuntime().exec(
              new String[] { "command.com", "/C", "start", target });
        }
      } // end 'Windows'
      /* [Mac OS] */
      if (System.getProperty("os.name").toUpperCase().indexOf("MAC") != -1) {
        System.out.print("Mac OS");
        try {
          String version = System.getProperty("mrj.version");
          // Parses the first three characters of mrj.version, so a value such as "10.4.2" gives
          // 10.4. A missing or shorter value lands in the catch, which only prints a message.
          double dVersion = Double.valueOf(version.substring(0, 3)).
            doubleValue();
          System.out.println(" Version = " + Double.toString(dVersion));
        }
        catch (Exception e) {
          System.out.println("Unknown version");
        }
        commands = new LinkedList<String>();
        commands.add("open");
        commands.add(target);
      } // end 'Mac OS'
      /* [Linux] */
      if (System.getProperty("os.name").toUpperCase().indexOf("LINUX") != -1) {
        System.out.println("Linux");
        // KDE variables are tested first, so a session that sets both the KDE and the GNOME
        // variables counts as KDE.
        if (desktopEnv == null) {
          if (!(shellVariable("KDE_FULL_SESSION")).equals("") ||
              !(shellVariable("KDE_MULTIHEAD")).equals("")) {
            desktopEnv = "kde";
          }
          else if (!(shellVariable("GNOME_DESKTOP_SESSION_ID")).equals("") ||
              !(shellVariable("GNOME_KEYRING_SOCKET")).equals("")) {
            desktopEnv = "gnome";
          }
          else {
            desktopEnv = "";
          }
        }
        if (desktopEnv.equals("kde")) {
          commands = new LinkedList<String>();
          commands.add("kfmclient");
          commands.add("exec");
          commands.add(target);
        }
        else {
          commands = new LinkedList<String>();
          commands.add("gnome-open");
          commands.add(target);
        }
      } // end 'Linux'
      /* [Sun OS] */
      if (System.getProperty("os.name").toUpperCase().indexOf("SUNOS") != -1) {
        System.out.println("Sun OS");
        commands = new LinkedList<String>();
        commands.add("open");
        commands.add(target);
      } // end 'Sun OS'
      /* [Unix-Type OS] */
      if (commands == null) {
        System.out.println("Unix-type OS");
        commands = new LinkedList<String>();
        commands.add("open");
        commands.add(target);
      }
      /* [execute] */
      Process p = (new ProcessBuilder(commands)).start();
      // We may need to get some info back from our command.
      BufferedReader stdInput = new BufferedReader(new InputStreamReader(
          p.getInputStream()));
      BufferedReader stdError = new BufferedReader(new InputStreamReader(
          p.getErrorStream()));
      String err = "";
      String out = "";
      String line;
      // Standard output is read to its end before standard error, and both are read fully, so the
      // method waits until the child closes both streams.
      while ((line = stdInput.readLine()) != null) {
        out += line + "\n";
      }
      while ((line = stdError.readLine()) != null) {
        err += line + "\n";
      }
      stdInput.close();
      stdError.close();
      System.out.println(out);
      System.out.println(err);
      return p;
    }
    catch (IOException e) {
      System.out.println(e);
    }
    return null;
  } // private static Process openWith

  /**
   * Oeffnet eine Datei mit dem Standartprogramm oder eine Webseite mittels Browser
   * @param uri Dateiname
   */
  public static Process Launch(String uri) throws IOException {
    Process proc = null;
    if (uri.indexOf("http://") == -1 && uri.indexOf("https://") == -1 && uri.indexOf(
    "ftp://") == -1) {
      // Any other target containing "mailto" is also passed on unchanged.
      if (uri.indexOf("mailto") > -1) {
        System.out.println("Will open Email " + uri);
        proc = openWith(uri);
        if (proc == null) {
          throw new IOException("The correct command could not be specified." +
              " The OS (or its version) is not supported.");
        }
      }
      else {
        System.out.println("Will open " + uri);
        File uriFile = new File(uri.replace("file://", ""));
        if (!uriFile.exists()) {
          throw new IOException("The file does not exist! (" + uri + ")");
        }
        proc = openWith(uriFile.getAbsolutePath());
        if (proc == null) {
          throw new IOException("The correct command could not be specified." +
              " The OS (or its version) is not supported.");
        }
      } // end else
    }
    else {
      System.out.println("Will open Webpage " + uri);
      proc = openWith(uri);
      if (proc == null) {
        throw new IOException("The correct command could not be specified." +
            " The OS (or its version) is not supported.");
      }
    } // end else
    return proc;
  } // public static Process Launch
} // public class OpenStart
