// Stand-in for the AdBuddiz SDK's error (com.purplebrain.adbuddiz.sdk.AdBuddizError).
package com.purplebrain.adbuddiz.sdk;

public class AdBuddizError
{
}
