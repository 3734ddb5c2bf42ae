// Stand-in for the AdColony SDK's AdColonyVideoAd: only a type for an unused field.
package com.jirbo.adcolony;

public class AdColonyVideoAd {
}
