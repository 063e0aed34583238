// Stand-in for the Database plugin: session client.
package com.intellij.database.console.client

interface DatabaseSessionClientWithFile
