/*
 * Plain data holder for one Bluetooth printer's name, address and pairing state.
 */
package tzone.btlogger.Model;

/** A Bluetooth printer: stored as Name|MacAddress|IsPair in AppConfig.dat. */
public class Printer {
    public String Name;
    public String MacAddress;
    public boolean IsPair = false;
}
