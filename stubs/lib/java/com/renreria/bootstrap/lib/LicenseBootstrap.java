package com.renreria.bootstrap.lib;

/**
 * Stand-in for the licence library (com.renreria.bootstrap.lib). It holds no licence and knows no
 * key, so every right is refused.
 */
public class LicenseBootstrap
{
    public static boolean hasRight(String right)
    {
        return false;
    }
}
