package br.com.brirelor.tectoy;

import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's shadow of the NFC tag technologies (which only flips a flag on
 * connect and close): with no method of its own, Android's connect, close and isConnected run, so
 * they reach the tag's service (the stand-in tag, standin.tectoy.EtiquetaNfc) as on a device.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowTecnologiaNfc {
}
