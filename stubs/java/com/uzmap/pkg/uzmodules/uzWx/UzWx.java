// Stand-in for APICloud's WeChat module (uzWx, a module of the host program, not served): the
// module keeps in miniToApp the call of the page that listens for requests a WeChat mini
// program sends to the app; WXEntryActivity hands each such request to it.
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {

    /** The page's listener for mini-program requests, or null while no page listens. */
    public static UZModuleContext miniToApp;
}
