// Stand-in for Adobe AIR's FREFunction (see FREObject): a native function ActionScript calls.
package com.adobe.fre;

public interface FREFunction
{
    FREObject call(FREContext context, FREObject[] args);
}
