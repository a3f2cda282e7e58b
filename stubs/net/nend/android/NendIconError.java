// Stand-in for the nend SDK's icon load error (net.nend.android.NendIconError); the stand-in
// loader never fails, so none is made.
package net.nend.android;

public class NendIconError
{
}
