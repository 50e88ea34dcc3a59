// Stand-in for the IntelliJ Platform's file chooser descriptors (the IDE can't be had here).
package com.intellij.openapi.fileChooser

class FileChooserDescriptor(val chooseFiles: Boolean, val chooseFolders: Boolean)

object FileChooserDescriptorFactory {
    @JvmStatic
    fun createSingleFileDescriptor() = FileChooserDescriptor(chooseFiles = true, chooseFolders = false)

    @JvmStatic
    fun createSingleFolderDescriptor() = FileChooserDescriptor(chooseFiles = false, chooseFolders = true)
}
