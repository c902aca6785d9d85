package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests fuer OpenStart; geoeffnet wird ueber stubs/gnome-open, das sagt, was es oeffnen soll
 */
public class OpenStartTest {

  /**
   * Each test gets a fresh directory that is removed afterwards, so created files never carry over
   * between tests.
   */
  @Rule
  public TemporaryFolder ordner = new TemporaryFolder();

  /**
   * Receives everything printed during a test; launch resets it so each call sees only its own
   * lines.
   */
  private final ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
  private PrintStream stdout;

  @Before
  public void ausgabeUmleiten() {
    stdout = System.out;
    // Autoflush makes printed text reach the buffer at once instead of waiting in the stream.
    System.setOut(new PrintStream(ausgabe, true));
  }

  @After
  public void ausgabeZurueck() {
    // Restoring the saved stream keeps later tests and JUnit's own printing out of the buffer.
    System.setOut(stdout);
  }

  /**
   * Oeffnet das Ziel mit Launch und liefert die Zeilen des Oeffners
   */
  private String launch(String uri) throws Exception {
    ausgabe.reset();
    // Waiting for exit code 0 before reading means the opener has finished writing.
    assertEquals(0, OpenStart.Launch(uri).waitFor());
    return ausgabe.toString();
  }

  @Test
  public void launchOpensFileAsPathAndAsFileUrlWithAbsolutePath() throws Exception {
    // A relative name is expected to be resolved against the working directory.
    assertTrue(launch("pom.xml").contains(
        "gnome-open " + new File("pom.xml").getAbsolutePath() + "\n"));
    File datei = ordner.newFile("brief.txt");
    assertTrue(launch("file://" + datei.getPath()).contains(
        "gnome-open " + datei.getAbsolutePath() + "\n"));
  } // end launchOpensFileAsPathAndAsFileUrlWithAbsolutePath

  @Test
  public void launchOpensWebPageAndMailUnchanged() throws Exception {
    assertTrue(launch("https://example.org/a?b=c").contains("gnome-open https://example.org/a?b=c\n"));
    assertTrue(launch("mailto:anna@example.org").contains("gnome-open mailto:anna@example.org\n"));
  } // end launchOpensWebPageAndMailUnchanged

  @Test
  public void launchRefusesMissingFile() throws Exception {
    try {
      OpenStart.Launch(new File(ordner.getRoot(), "fehlt.txt").getPath());
      fail("IOException erwartet");
    }
    catch (IOException e) {
      assertTrue(e.getMessage().startsWith("The file does not exist!"));
    }
    // No opener line proves the check runs before any process is started.
    assertFalse(ausgabe.toString().contains("gnome-open"));
  } // end launchRefusesMissingFile

  @Test
  public void mainOpensEachArgumentWithSpacesAndSaysDone() throws Exception {
    File datei = ordner.newFile("mein brief.txt");
    // "/tmp/j/mein#+#brief.txt" must be opened as "/tmp/j/mein brief.txt".
    OpenStart.main(new String[] { datei.getPath().replace(" ", "#+#"), "https://example.org" });
    String text = ausgabe.toString();
    assertTrue(text.contains("gnome-open " + datei.getAbsolutePath() + "\n"));
    // Arguments must be opened in the order given.
    assertTrue(text.indexOf("gnome-open https://example.org\n") > text.indexOf("gnome-open " + datei));
    assertTrue(text.trim().endsWith("Done."));
  } // end mainOpensEachArgumentWithSpacesAndSaysDone

  /**
   * desktopEnv bleibt fuer die Laufzeit der JVM, daher startet main unter KDE in einer eigenen JVM
   */
  @Test
  public void mainOpensThroughKfmclientUnderKde() throws Exception {
    File datei = ordner.newFile("brief.txt");
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "components.OpenStart", datei.getPath());
    pb.environment().put("KDE_FULL_SESSION", "true");
    // Putting the stubs directory first on PATH makes the stub kfmclient win over any real one.
    pb.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    Process p = pb.redirectErrorStream(true).start();
    // Reading all output before waitFor keeps a full pipe from blocking the child.
    String text = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor());
    assertTrue(text.contains("kfmclient exec " + datei.getAbsolutePath() + "\n"));
    assertFalse(text.contains("gnome-open"));
  } // end mainOpensThroughKfmclientUnderKde

  @Test
  public void mainWithoutArgumentPrintsUsage() throws Exception {
    OpenStart.main(new String[0]);
    assertEquals("Verwendung: java -jar OpenStart \"Datei|Url\"", ausgabe.toString().trim());
  } // end mainWithoutArgumentPrintsUsage
} // end class OpenStartTest
