package com.calvolio.ad.json;

/**
 * One entry of AppInfo.ads in the server's config.json.
 */
public class AdInfo {
}
