/*
 * Opens a module jar, reads its module.properties entry and admits the module only if both checks
 * against the current license from LicenseManager pass: the entry's signing certificates, and the
 * editions the entry names. When both pass, the constructor picks a base context key, and
 * configureContext recursively builds a ChainedContext tree from '.chain' properties. The tree
 * holds class-loader, directory, nested-jar and jar-directory contexts. getArchiveLibs then
 * resolves the jars listed under 'libs', from the lib folder under the archive path or else
 * through that tree. decryptData opens any piece flagged '.encrypted' with the password of the
 * product's verified license. The other methods read the properties and context that the
 * constructor sets.
 */
package com.ixleria.license.runtime;

import com.ixleria.io.StreamUtils;
import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.naming.ChainedContext;
import com.ixleria.naming.ClassLoaderContext;
import com.ixleria.naming.JarContext;
import com.ixleria.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.FileDirContext;
import org.apache.naming.resources.Resource;

final class LicensedArchive
{
	Log log = LogFactory.getLog("com.ixleria.license.runtime.LicensedArchiveFile");
	 
	/**
	 * Sampled once when the object is built, so a later change of log level does not turn tracing
	 * on or off for this instance.
	 */
	boolean traceEnabled = log.isTraceEnabled();


	/**
	 * Set from module.properties by the constructor; read by configureContext, getArchiveLibs and
	 * getProductLicense.
	 */
	Properties archiveProperties = null;
	
	/**
	 * Root of the context tree; it stays null when module.properties is absent or either check
	 * fails, because those cases finish without an exception.
	 */
	ChainedContext archiveContext = null;
	String archivePath = null;

	/**
	 * path is the archive's directory, used as the document base of each built context and for the
	 * lib folder; filePath is the jar to open. Any exception clears archiveContext, is logged and
	 * is rethrown.
	 */
	LicensedArchive(String path, String filePath)
		throws Exception
	{
		if (traceEnabled)
		{
			log.trace("LicensedArchiveFile(" + path + ", " + filePath + ")" + "<init>");
		}
		archivePath = path;
	
		try
		{
			JarFile jarFile = new JarFile(filePath);

			// load the archive's properties
			archiveProperties = new Properties();
			JarEntry propertiesEntry = (JarEntry)jarFile.getEntry("module.properties");
			if (propertiesEntry != null)
			{
				InputStream propertiesStream = jarFile.getInputStream(propertiesEntry);
				archiveProperties.load(propertiesStream);
				
				if (traceEnabled) { log.trace("  - archiveProperties:" + archiveProperties);}
				// JarEntry.getCertificates reports signers only after the entry's stream has been
				// read to its end, which the load above does, so verification must follow the
				// load.
				boolean certificatesVerified = verifyCertificates(propertiesEntry.getCertificates());
				if (certificatesVerified)
				{
					if (traceEnabled) { log.trace("  - certificates verified"); }
					String editionIDs = archiveProperties.getProperty("editionIDs");
					boolean editionVerified = verifyEditions(editionIDs);
					if (editionVerified)
					{
						if (traceEnabled) { log.trace("  - editions verified");}
						// use the context chain of the first licensed edition that declares one,
						// otherwise fall back to the base ".context"
						String[] contexts = archiveProperties.getProperty("contexts").split(",");
						LicenseFile licenseFile = LicenseManager.getLicenseManager().getLicenseFile(); 
						String[] editions = licenseFile.getEditionIDs().split(",");

						String baseContext = null;
						// Walks the license's editions in order and takes the first that has a
						// '<edition>.context.chain' property; setting j to the length ends the
						// loop. Example: license 'pro,std' with only 'std.context.chain' present
						// gives 'std.context', whose chain configureContext then reads.
						for (int j=0; j<editions.length; j++)
						{
							if (archiveProperties.containsKey(editions[j] + ".context.chain"))
							{
								baseContext = editions[j] + ".context";
								j = editions.length;
							}

						}
						if (baseContext == null)
						{
							if (traceEnabled)
							{
								log.trace(archiveProperties);
								log.trace(new ArrayList(Arrays.asList(editions)));
							}
							// No licensed edition declares its own chain, so the tree comes from
							// the '.context.chain' property.
							baseContext = ".context";
						}


						// A fresh map for each archive, so shared CLASSLOADER and FILEDIR contexts
						// and built sub-contexts are reused only within this archive's tree.
						archiveContext = configureContext(baseContext, path, jarFile, new HashMap());
						
						if (traceEnabled) { log.trace("  - _archiveContext = " + archiveContext);}					
					}
				}
			}
		}
		catch (Exception ex)
		{
			archiveContext = null;
			
			log.error("Error unpacking Licensed Archive File.", ex);
			throw ex;
		}
	}
	
	ChainedContext getArchiveContext()
	{
		return(archiveContext);		
	}

	/**
	 * plumb chain and put together file structure
	 */
	private ChainedContext configureContext(String contextKey, String archiveDir, JarFile jarReader, Map configuredContexts)
		throws Exception
	{
		// Builds the context for contextKey from the comma-separated '<contextKey>.chain'
		// property. Each token is either a reserved literal or the key of another context, which
		// is built by recursion. configuredContexts memoizes results across the whole recursion.
		if (traceEnabled)
		{
			log.trace("configureContext(" + contextKey+ ", " + archiveDir + ", jarReader, configuredContexts)");
		}
			
		// already configured?
		if (configuredContexts.containsKey(contextKey))
		{
			// Returns a cached context, even one still being built higher up the recursion, so a
			// chain that refers back to an ancestor reuses it instead of recursing without end.
			return((ChainedContext)configuredContexts.get(contextKey));
		}
		// A null key becomes the empty string, so its chain is read from the '.chain' property.
		if (contextKey == null)
		{
			contextKey = "";
		}
		ChainedContext context = new ChainedContext();
		
		context.setContextPath(archiveDir);
	
		String valueArr = this.archiveProperties.getProperty(contextKey + ".chain");
		String[] chain = null;
		if (valueArr != null)
		{
			chain = valueArr.split(",");
		}
		// A key with no chain property is a leaf: a plain directory context on archiveDir. Leaves
		// are not stored in configuredContexts, so each reference builds a new one.
		if ((chain == null) || (chain.length == 0))
		{
			// this must be a leaf
			if (traceEnabled) { log.trace("  - no more chained contexts, creatnig FileDirContext");}
			FileDirContext fileDirContext = new FileDirContext();
			fileDirContext.setDocBase(archiveDir);
			
			context.addContext(fileDirContext);
		}
		else
		{
				
			// Registered before its chain is walked, which is what lets a cyclic reference hit the
			// cache above.
			configuredContexts.put(contextKey, context);
			// start iterating on chain
			for (int j=0; j<chain.length; j++)
			{
				if (chain[j].equals(CLASSLOADER_LITERAL))
				{
					if (traceEnabled) { log.trace("  - found " + CLASSLOADER_LITERAL + " context");}
					ClassLoaderContext contextFileDir = null;
					// have we built these?
					contextFileDir = (ClassLoaderContext)configuredContexts.get(CLASSLOADER_LITERAL);
					if (contextFileDir == null)
					{
						contextFileDir = new ClassLoaderContext();
						contextFileDir.setDocBase(archiveDir);
						configuredContexts.put(CLASSLOADER_LITERAL, contextFileDir);		
					}
					context.addContext(contextFileDir);

				}
				else if (chain[j].equals(FILEDIR_LITERAL))
				{
					if (traceEnabled) { log.trace("  - found " + FILEDIR_LITERAL + " context");}
					FileDirContext contextFileDir = null;
					// have we built these?
					contextFileDir = (FileDirContext)configuredContexts.get(FILEDIR_LITERAL);
					if (contextFileDir == null)
					{
						contextFileDir = new FileDirContext();
						contextFileDir.setDocBase(archiveDir);
						configuredContexts.put(FILEDIR_LITERAL, contextFileDir);		
					}
					context.addContext(contextFileDir);

				}
				else if (chain[j].equals(SELF_LITERAL))
				{
					if (traceEnabled) { log.trace("  - found " + SELF_LITERAL + " context");}
					 
					// The nested jar is the entry '<contextKey>.jar', read whole into memory and
					// decrypted first when '<contextKey>.encrypted' is 'true' in any letter case.
					// For example, key 'std.context' reads 'std.context.jar'.
					JarEntry jarEntry = jarReader.getJarEntry(contextKey + ".jar");
					byte[] archiveBytes = StreamUtils.read2Array(jarReader.getInputStream(jarEntry));
					if ("true".equalsIgnoreCase(archiveProperties.getProperty(contextKey+".encrypted")))
					{
						archiveBytes = decryptData(archiveBytes);
					}
					// Only warns; the JarContext is added regardless, with whatever bytes were
					// read.
					if (jarEntry == null || archiveBytes == null)
					{
						log.warn("can not find " + SELF_LITERAL + " entry for \"" + contextKey + "\"");
					}

					context.addContext(new JarContext(contextKey, archiveBytes));

				}
				else if (chain[j].startsWith(JARDIR_LITERAL))
				{
					if (traceEnabled) { log.trace("  - found " + JARDIR_LITERAL + " context");}
					// Each JARDIR token gets its own new JarContext; these are not shared through
					// configuredContexts.
					JarContext jarDirContext = new JarContext(archiveDir);
					// look for declared props

					String JarDirPropertiesString = StringUtils.convertNestedKeys(chain[j].substring(JARDIR_LITERAL.length() + 1, chain[j].length() - 1), archiveProperties);
					
					if (traceEnabled) { log.trace("  - properties = " + JarDirPropertiesString);}
					String[] props = JarDirPropertiesString.split(",");
					if (props != null)
					{
						String[] propPair = null;  
						for (int i =0; i< props.length; i++)
						{
							propPair = props[i].split("=");
							// Each pair is set as a bean property on the JarContext. A failing
							// pair, including one with no '=', is logged as a warning and skipped,
							// so the other pairs still apply.
							try
							{
								if (traceEnabled)
								{ log.trace("  - setting property: name=" + propPair[0] + ", value=" + propPair[1]);}
								PropertyUtils.setProperty(jarDirContext, propPair[0], propPair[1]);
							}
							catch (Exception e)
							{
								log.warn(e);
							}
						} 
						
					}
					context.addContext(jarDirContext);

				}
				else
				{
					if (traceEnabled) { log.trace("  - found subcontex, recursing");}
					// Any other token names a sub-context and is built, or taken from the cache,
					// with the same map.
					context.addContext(configureContext(chain[j], archiveDir, jarReader, configuredContexts));
				}
			}
		}
		
		log.trace("<- return configured context: " + context);
		
		return(context);
	}

	/**
	 * Reserved chain tokens; each must match a token exactly, except JARDIR, which only has to
	 * begin it.
	 */
	public static final String CLASSLOADER_LITERAL = "CLASSLOADER";
	public static final String FILEDIR_LITERAL = "FILEDIR";
	public static final String SELF_LITERAL = "SELF";
	public static final String JARDIR_LITERAL = "JARDIR";
	

	
	
	Properties getArchiveProperties()
	{
		if (archiveProperties != null)
		{
			// Returns a copy, so callers cannot change the properties the archive itself reads.
			return((Properties)archiveProperties.clone()); 
		}
		return(null);
	}
	
		

	
	/**
	 * Collects the jar libraries listed under "libs" as {name, URL} or {name, byte[]} pairs.
	 */
	List getArchiveLibs()
		throws LicenseException
	{
		// Each element is an Object[] of the jar name and either a URL (plain file on disk) or a
		// byte[] (decrypted file, or content read through the context).
		if (traceEnabled) { log.trace("getArchiveLibs()");}
		List libraries = new ArrayList();
		
		try
		{
			// Example: libs=core,ui with core.name=core.jar and core.encrypted=true yields
			// {core.jar, decrypted bytes} from archivePath/lib/core.jar when that file exists.
			// Names not ending in .jar are skipped.
			String libs = archiveProperties.getProperty("libs");
			
			if (libs != null)
			{
				
				String[] libTokens = libs.split(",");
				for (int i =0; i < libTokens.length;i++)
				{
					String libName = StringUtils.getString(libTokens[i] + ".name", archiveProperties);
					if (libName.endsWith(".jar")) 
					{						
						if (traceEnabled) { log.trace("  - libName = [" + libTokens[i] + "] " + libName);}					
						boolean encrypted = false;
						// Appending "" turns a missing property into "null", so an absent flag
						// counts as not encrypted.
						String encyrptedString = archiveProperties.getProperty(libTokens[i] + ".encrypted") + "";
						encrypted = "true".equalsIgnoreCase(encyrptedString);
						
						if (traceEnabled) 
						{
							log.trace("  - " + libTokens[i] + ".encrypted = "	+ archiveProperties.getProperty(libTokens[i] + ".encrypted"));
							log.trace("  - encrypted = " + encrypted);
						}										
						File libFile = new File(archivePath + "/lib/" + libName);
						if (libFile.exists())
						{
							if (encrypted)
							{
								byte[] libRawBytes =  StreamUtils.read2Array(libFile.toURL().openStream());
								byte[] libBytes = decryptData(libRawBytes);
								if (traceEnabled) { log.trace("  - adding byte[] lib: " + libName);}
									libraries.add(new Object[]{libName, libBytes});
							}
							else
							{
								if (traceEnabled) { log.trace("  - adding file lib: " + libName);}
								libraries.add(new Object[]{libName, libFile.toURL()});
							}
						}
						else
						{
							// When the file is not on disk, the jar is looked up in the archive's
							// context tree under lib/.
							Resource libResource = (Resource)archiveContext.lookup("lib/" + libName);
							byte[] libRawBytes = libResource.getContent();

							if (encrypted)
							{
								libRawBytes = decryptData(libRawBytes);
							}
							if (traceEnabled) { log.trace("  - adding byte[] lib: " + libName);}
							libraries.add(new Object[]{libName, libRawBytes});
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure is logged, shown as a License Error dialog and ends the process through
			// System.exit(0).
			log.error("Error retrieving dmf libs.", ex);
			JOptionPane.showMessageDialog(null, null, "License Error" , JOptionPane.ERROR_MESSAGE,  new ImageIcon(this.getClass().getResource("licenseException.gif")));
			System.exit(0);
			
			if (ex instanceof LicenseException)
			{
				throw (LicenseException)ex;
			}
		}
		
		return(libraries);				
	}
	
	/**
	 * Admits the module when the license lists no certificates, or when it lists at least as many
	 * as the module and contains each of the module's certificates. A module with more
	 * certificates than the license is refused without comparison. Example: license {A,B} with
	 * module {A} passes; module {A,C} fails at C.
	 */
	private boolean verifyCertificates(Certificate[] sigs)
		throws Exception
	{
		boolean rtn = false;
		
		if (traceEnabled)
		{
			 String tmp = "      verifyCertificates( ";
			 if (sigs == null)
			 {
			 	tmp += "null";
			 }
			 else
			 {
			 	tmp += "Certificate[" + sigs.length + "]";
			 }
			 tmp += " )";
			 log.trace(tmp);
		}
		
		int numLicenceCerts = 0;
		int j;
		
		// now, get license certs
		List licenseCerts = LicenseManager.getLicenseManager().getLicenseFile().getCertificates();
	 
		// if there are no license certs - then authorize
		// else check to see if every cert is in the orig list
		 numLicenceCerts = (licenseCerts == null) ? 0 : licenseCerts.size();
		 int numModuleCerts = 0;

		numModuleCerts = (sigs == null) ? 0 : sigs.length;

		if (traceEnabled)
		{
			log.trace("        - numLicenceCerts = " + numLicenceCerts);
			log.trace("        - numArchiveCerts = " + numModuleCerts);			
		}
		if (numLicenceCerts == 0)
		{
			// authorized
			rtn = true;
		}
		else if (numLicenceCerts >= numModuleCerts)
		{
			rtn = true;
			for (j=0; j<sigs.length; j++)
			{
				if (!licenseCerts.contains(sigs[j]))
				{
					rtn = false;
					break;
				}
			}
		}
		else
		{
			// unauthorized
		}
		if (traceEnabled)
		{
			log.trace("      <-- " + rtn);			
		}
		return(rtn);
	}
	

	/**
	 * Matching is exact, with no trimming or letter-case folding, against the license's
	 * comma-separated edition IDs; a null module list fails. Example: module 'std,pro' against
	 * license 'std' fails at 'pro'.
	 */
	boolean verifyEditions(String moduleEditions)
		throws Exception
	{
		boolean rtn = false;
		
		if (traceEnabled) { log.trace("verifyEditions(" + moduleEditions + ")"); }
	
		// every edition named by the module must be in the license
		if (moduleEditions == null) 
		{
			return(false);
		}
		List licenseEditions = Arrays.asList(LicenseManager.getLicenseManager().getLicenseFile().getEditionIDs().split(","));
		if (traceEnabled) { log.trace("  - licenseEditions:" + licenseEditions); }
		if (licenseEditions == null)
		{
			return(false);
		}
	
		String[] moduleEditionsArr = moduleEditions.split(",");
		
		rtn = true;
		for (int j=0; j<moduleEditionsArr.length; j++)
		{
			if (traceEnabled) { log.trace("  - moduleEdition: " + moduleEditionsArr[j] + ": " + licenseEditions.contains(moduleEditionsArr[j]));}
			
			if (!licenseEditions.contains(moduleEditionsArr[j]))
			{
				rtn = false;
				break;
			}				
		}

		if (traceEnabled) { log.trace("<- " + rtn);}

		return rtn;
	}

	/**
	 * Decrypts data with the password of the verified, unexpired product license.
	 */
	byte[] decryptData(byte[] bytes)
		throws Exception
	{
		if (traceEnabled) 
		{
			log.trace("decryptData(byte[" + bytes.length + "])");
		}
		// Decryption needs the product's module code to exist, be verified and have an expiry
		// still in the future; otherwise LicenseException(50) is thrown before any cipher work.
		ModuleCode pf = getProductLicense();
		if ((pf == null) || (!pf.isVerified()) || (pf.getExpire().getTime() < (System.currentTimeMillis())))
		{
			throw new LicenseException(50);
		}
		// The product license is looked up again here through a second LicenseManager call.
		char[] password = getProductLicense().getPassword();
		SecretKeyFactory keyFactory = null;
		Cipher pbeCipher = null;
		SecretKey pbeKey = null;
    	
    	// placeholder salt
    	byte[] salt = new byte[] {
    		(byte) 0x00, (byte) 0x00,
    		(byte) 0x00, (byte) 0x00, 
    		(byte) 0x00, (byte) 0x00, 
    		(byte) 0x00, (byte) 0x00
    	};	
    	//Iteration count
    	int count = 17;
    	// The salt and iteration count are fixed, so only data encrypted with PBEWithMD5AndDES
    	// under the same password, salt and count decrypts. A wrong password or damaged data
    	// normally makes doFinal throw, and that exception is logged and rethrown.
    	try
    	{
	    	//Create parameter spec 
	    	PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, count);
	    	//Create key spec
	    	PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
	    	
	    	keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	    	pbeKey = keyFactory.generateSecret(pbeKeySpec);
	    	//Create PBE Cipher
	    	pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
	    	//Initialize PBE Cipher with key and parameters
	    	pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);
	    	byte[] decryptedBytes = pbeCipher.doFinal(bytes);
			if (traceEnabled) { log.trace("    <!-- byte[" + decryptedBytes.length + "]"); }
	    	return(decryptedBytes);
    	}
    	catch (Exception ex)
    	{
    		log.error(ex);
    		throw ex;
    	}
	}
	
	/**
	 * Looks up the verified module code named by the 'productName' property; any lookup failure is
	 * logged and becomes null, which decryptData rejects.
	 */
	ModuleCode getProductLicense()
	{
		try
		{
			return(LicenseManager.getLicenseManager().getVerifiedModuleCode(archiveProperties.getProperty("productName")));
		}
		catch (Exception ex)
		{
			log.error("", ex);
			return(null);
		}
	}

}
