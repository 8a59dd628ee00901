/*
 * Stand-in for Droid-Fu's ImageLoader (no registry serves Droid-Fu): the game only imports
 * it and calls nothing on it.
 */
package com.github.droidfu.imageloader;

/**
 * No members here, unlike Droid-Fu's class, which loads images into views.
 */
public class ImageLoader {
}
