/*
 * Subclasses FileProvider unchanged so the app has its own provider class.
 */
package dk.pridenex.mitforloeb.util

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
