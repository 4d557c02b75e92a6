/*
 * Holds the registered user's name, company and license key, saves them as attributes of a
 * licenseKey XML element, and derives the license type and an id from the key. Keys starting with
 * FLOAT_PREFIX are checked by contacting a license server; all others go to the subclass's local
 * validation. A check may first broadcast the key so other processes using it are noticed.
 * Listeners hear of changes only through notifyListeners, which the license dialog calls after
 * accepting and resetKey calls after clearing.
 */
package com.dalvarel;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

import com.ui.platform.XmlPropertyBean;

public abstract class LicenseManager extends XmlPropertyBean {
  private static final String LICENSE_ELEMENT = "licenseKey";
  private static final String NAME_ATTR = "name";
  private static final String COMPANY_ATTR = "company";
  private static final String KEY_ATTR = "key";

  private LinkedList<LicenseListener> listeners = new LinkedList<LicenseListener>();
  private String name = "";
  private String company = "";
  private String key = "";
  /**
   * Set only when a floating key is validated, from the server's last response.
   */
  private String message = "";
  private LicenseType type = LicenseType.STANDARD;
  private int seats;
  private String licenseId;

  public static final String FLOAT_PREFIX = "FLOAT:";

  private static final String SERVER_PREFIX = "S-";


  public void addListener(LicenseListener listener) {
    listeners.addLast(listener);
  }

  public void removeListener(LicenseListener listener) {
    listeners.remove(listener);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getKey() {
    return key;
  }

  public String getMessage() {
    return message;
  }

  public void setKey(String key) {
    this.key = key;
    updateFromKey();
  }

  public LicenseType getType() {
    return type;
  }

  public boolean isEval() {
    return type == LicenseType.EVAL;
  }

  public int getSeats() {
    return seats;
  }

  public void setSeats(int seats) {
    this.seats = seats;
  }

  /**
   * The days left of an evaluation or temporary key, counted from its expiry date; a key that has
   * expired gives LicenseVerifier.EXPIRED, one without a date LicenseVerifier.BAD_FORMAT.
   */
  public int getDaysRemaining() {
    try {
      return LicenseVerifier.getDaysRemaining(key);
    } catch (RuntimeException e) {
      return LicenseVerifier.BAD_FORMAT;
    }
  }

  public String getLicenseId() {
    return licenseId;
  }

  @Override
  public void writeTo(Element element) {
    Element licenseElement = new Element(LICENSE_ELEMENT);
    putAttribute(licenseElement, NAME_ATTR, name);
    putAttribute(licenseElement, COMPANY_ATTR, company);
    putAttribute(licenseElement, KEY_ATTR, key);
    element.addContent(licenseElement);
  }

  @Override
  public void readFrom(Element element) {
    Element licenseElement = element.getChild(LICENSE_ELEMENT);
    if (licenseElement != null) {
      // Attributes missing from the element keep the current values as defaults. With no
      // licenseKey child nothing changes, and type and id are not recomputed.
      name = getStringAttribute(licenseElement, NAME_ATTR, name);
      company = getStringAttribute(licenseElement, COMPANY_ATTR, company);
      key = getStringAttribute(licenseElement, KEY_ATTR, key);

      updateFromKey();
    }
  }

  public int checkLicense(String key, LicenseBroadcaster.BroadcastListener listener, boolean checkBroadcast) {
    if (key == null) {
      key = this.key;
    }

    // Broadcast license keys to other instances via UDP
    if (checkBroadcast && !(key.startsWith(FLOAT_PREFIX) || key.startsWith(SERVER_PREFIX))) {
      LicenseBroadcaster.broadcast(key, listener);
    }

    return validate(key, name, company);
  }

  /**
   * Checks the license and broadcasts the key to other instances.
   *
   * @param key Key that should be checked and broadcast.
   * @param listener Listener that is called when another instance broadcasts the same key.
   * @return Result code of the validation.
   */
  public int checkLicenseBroadcast(String key, LicenseBroadcaster.BroadcastListener listener) {
    return checkLicense(key, listener, true);
  }

  /**
   * Validates the given license.
   *
   * @param key       License key.
   * @param userName  User name.
   * @param company   Company name.
   * @return Result code of the validation.
   */
  public int validate(String key, String userName, String company) {
    if (key == null) {
      key = this.key;
    }

    int seatCount = -1;
    // A floating key "FLOAT:host:5" becomes host "host", with 5 passed as connect's port. With no
    // colon, or with text after it that is not a number, -1 is passed and connect uses its default
    // port.
    if (key.startsWith(FLOAT_PREFIX)) {
      key = key.substring(FLOAT_PREFIX.length());
      int pos = key.lastIndexOf(':');
      if (pos > -1) {
        try {
          seatCount = Integer.parseInt(key.substring(pos+1));
        } catch (NumberFormatException ignored) {
        }
        key = key.substring(0, pos);
      }
      int result = LicenseVerifier.connect(key, seatCount, getProtocolVersion(),
        userName, company, createCallback(), requestsEvaluation() == null ? null : this);
      message = LicenseVerifier.getLastResponse();
      // connect returns OK, which is -1, on success.
      onValidated(result > 0 || result == -1);
      return result;
    } else {
      return validateLocally(key);
    }
  }

  protected Boolean requestsEvaluation() {
    return null;
  }

  protected void onValidated(boolean valid) {
  }

  public int revalidate() {
    return validate(key, name, company);
  }

  public void notifyListeners() {
    LicenseEvent event = new LicenseEvent(this);
    for (Iterator<LicenseListener> it = listeners.iterator(); it.hasNext();) {
      LicenseListener listener = it.next();
      listener.licenseChanged(event);
    }
  }

  public void resetKey() {
    // Floating keys are kept, and nothing is notified.
    if (!key.startsWith(FLOAT_PREFIX)) {
      key = "";
      notifyListeners();
    }
  }

  protected abstract int validateLocally(String key);

  protected abstract String getProductName();

  protected LicenseVerifier.TimeoutHandler createCallback() {
    return null;
  }

  protected int getProtocolVersion() {
    return 1;
  }

  private void updateFromKey() {
    // Type comes from the first letter: E is EVAL, T is TEMPORARY, anything else STANDARD.
    if (key.startsWith("E")) {
      type = LicenseType.EVAL;
    } else if (key.startsWith("T")) {
      type = LicenseType.TEMPORARY;
    } else {
      type = LicenseType.STANDARD;
    }
    // The id is the product name, plus the key's first character, plus the text from just after
    // the second-to-last '#' up to the next hyphen. For "E-a#b#c12-d", prevPos is 3 and spacePos
    // is 9, so the id ends "Eb#c12". With fewer than two '#' it ends "unknown".
    int lastPos = key.lastIndexOf('#');
    int prevPos = key.lastIndexOf('#', lastPos-1);
    int spacePos = key.indexOf('-', prevPos);
    licenseId = getProductName();
    if (prevPos > -1 && spacePos > -1 && spacePos > (prevPos + 1)) {
      licenseId += key.substring(0, 1) + key.substring(prevPos + 1, spacePos);
    } else {
      licenseId += "unknown";
    }
  }
}
