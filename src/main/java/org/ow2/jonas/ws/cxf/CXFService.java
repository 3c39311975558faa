/*
 * Plugs Apache CXF into the JAX-WS service as both client runtime and POJO endpoint host. On start
 * it builds the default CXF Bus as the client bus, with CXF and Spring logging muted and
 * System.err captured, makes the bus work-queue threads use the CXF class loader, and selects the
 * CXF JAX-WS provider. For each web archive, createPOJOWebServiceEndpoint files endpoints into a
 * module keyed by the context root's real path and into a container per WSDL location.
 * finalizePOJODeployment then starts that module and publishes each container's WSDL, and
 * undeployPOJOEndpoints stops and drops it, so the three calls are expected in that order per
 * archive. Each listed field and method goes through an iPOJO InstanceManager when that manager
 * has registered it, and is used directly otherwise.
 */
package org.ow2.jonas.ws.cxf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.servlet.ServletContext;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.jaxws.spi.ProviderImpl;
import org.apache.cxf.jaxws.support.JaxWsServiceFactoryBean;
import org.apache.cxf.resource.ResourceManager;
import org.apache.cxf.transport.servlet.ServletContextResourceResolver;
import org.apache.cxf.version.Version;
import org.apache.cxf.workqueue.AutomaticWorkQueue;
import org.apache.cxf.workqueue.WorkQueueManager;
import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.objectweb.util.monolog.api.BasicLevel;
import org.objectweb.util.monolog.api.Level;
import org.ow2.jonas.service.ServiceException;
import org.ow2.jonas.ws.cxf.easybeans.ext.WebServiceContextInjectionHandler;
import org.ow2.jonas.ws.cxf.jaxws.CXFWSEndpoint;
import org.ow2.jonas.ws.cxf.jaxws.WebservicesContainer;
import org.ow2.jonas.ws.jaxws.IJAXWSService;
import org.ow2.jonas.ws.jaxws.IWebServiceEndpoint;
import org.ow2.jonas.ws.jaxws.IWebservicesModule;
import org.ow2.jonas.ws.jaxws.PortMetaData;
import org.ow2.jonas.ws.jaxws.WSException;
import org.ow2.jonas.ws.jaxws.base.JAXWSService;
import org.ow2.jonas.ws.jaxws.base.JAXWSWebservicesModule;
import org.ow2.jonas.ws.jaxws.client.JAXWSWebServiceRefBuilder;
import org.ow2.jonas.ws.jaxws.easybeans.naming.WebServiceRefExtensionListener;
import org.ow2.jonas.ws.jaxws.handler.builder.DescriptorHandlerChainBuilder;
import org.ow2.jonas.ws.publish.WSDLPublisherException;
import org.ow2.jonas.ws.publish.WSDLPublisherManager;
import org.ow2.util.annotation.processor.DefaultAnnotationProcessor;
import org.ow2.util.annotation.processor.IAnnotationProcessor;
import org.ow2.util.annotation.processor.ProcessorException;
import org.ow2.util.ee.builder.webserviceref.WebServiceRefBuilder;
import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;
import org.ow2.util.ee.metadata.common.api.xml.struct.IHandlerChains;
import org.ow2.util.ee.metadata.war.api.IWarClassMetadata;
import org.ow2.util.ee.metadata.ws.api.struct.IWebServiceMarker;
import org.ow2.util.event.api.IEventService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;

/**
 * Besides the JAX-WS service contract, implements the iPOJO Pojo interface, whose
 * getComponentInstance hands back the InstanceManager given at construction.
 */
public class CXFService extends JAXWSService implements IJAXWSService, Pojo {

    /**
     * InstanceManager given to the private constructor. It stays null when the public constructor
     * is used, and then every interception flag below stays false.
     */
    private InstanceManager __IM;

    /**
     * Set by _setInstanceManager when "clientBus" is among the registered fields. When true,
     * getClientBus and setClientBus call onGet and onSet on the manager and the backing field
     * below is not touched.
     */
    private boolean __CM_clientBus;

    /**
     * Backing store for the client bus when it is not managed. It is filled by doStartImpl and set
     * back to null by doStopImpl.
     */
    private Bus __FD_clientBus;

    /**
     * Returns the Bus obtained in doStart. Without a manager this is null before the first start
     * and after a stop.
     */
    Bus getClientBus() {
        if (!__CM_clientBus) {
            return __FD_clientBus;
        } else {
            return (Bus)__IM.onGet(this, "clientBus");
        }
    }

    void setClientBus(Bus clientBus) {
        if (!__CM_clientBus) {
            __FD_clientBus = clientBus;
        } else {
            __IM.onSet(this, "clientBus", clientBus);
        }
    }

    /**
     * Shared by all instances. Messages use {0} placeholders that are filled from the trailing
     * arguments.
     */
    private static Log logger = LogFactory.getLog(CXFService.class);

    /**
     * True when the manager registered "eventService", which sends reads and writes of the event
     * service through onGet and onSet.
     */
    private boolean __CM_eventService;

    private IEventService __FD_eventService;

    /**
     * Returns the event service stored by bindEventServiceImpl. unbindEventServiceImpl reads it to
     * unregister the listener before clearing it.
     */
    IEventService getEventService() {
        if (!__CM_eventService) {
            return __FD_eventService;
        } else {
            return (IEventService)__IM.onGet(this, "eventService");
        }
    }

    void setEventService(IEventService eventService) {
        if (!__CM_eventService) {
            __FD_eventService = eventService;
        } else {
            __IM.onSet(this, "eventService", eventService);
        }
    }

    /**
     * True when the manager registered "listener", which routes the listener accessors through
     * onGet and onSet.
     */
    private boolean __CM_listener;

    /**
     * Listener created anew on each bindEventService call. unbindEventService unregisters it but
     * leaves it in this field.
     */
    private WebServiceRefExtensionListener __FD_listener;

    WebServiceRefExtensionListener getListener() {
        if (!__CM_listener) {
            return __FD_listener;
        } else {
            return (WebServiceRefExtensionListener)__IM.onGet(this, "listener");
        }
    }

    void setListener(WebServiceRefExtensionListener listener) {
        if (!__CM_listener) {
            __FD_listener = listener;
        } else {
            __IM.onSet(this, "listener", listener);
        }
    }

    /**
     * True when the manager registered "webservicesModules". The module map is then read and
     * written through the manager.
     */
    private boolean __CM_webservicesModules;

    /**
     * One entry per web archive. The key is the real path of its context root. This is a plain
     * HashMap, and no locking is done around it.
     */
    private Map<String, IWebservicesModule<WebservicesContainer<CXFWSEndpoint>>> __FD_webservicesModules;

    /**
     * Returns a raw Map, so the deploy and undeploy methods cast each looked-up value back to the
     * module type.
     */
    Map getWebservicesModules() {
        if (!__CM_webservicesModules) {
            return __FD_webservicesModules;
        } else {
            return (Map)__IM.onGet(this, "webservicesModules");
        }
    }

    /**
     * Called once from the private constructor with an empty map. Because the interception flags
     * are already set by then, a managed instance hands this first value to onSet.
     */
    void setWebservicesModules(Map webservicesModules) {
        if (!__CM_webservicesModules) {
            __FD_webservicesModules = webservicesModules;
        } else {
            __IM.onSet(this, "webservicesModules", webservicesModules);
        }
    }

    /**
     * True when the manager registered "publisherManager".
     */
    private boolean __CM_publisherManager;

    /**
     * Set through setWSDLPublisherManager and used by publishWSDLImpl to publish the WSDL of each
     * container.
     */
    private WSDLPublisherManager __FD_publisherManager;

    WSDLPublisherManager getPublisherManager() {
        if (!__CM_publisherManager) {
            return __FD_publisherManager;
        } else {
            return (WSDLPublisherManager)__IM.onGet(this, "publisherManager");
        }
    }

    void setPublisherManager(WSDLPublisherManager publisherManager) {
        if (!__CM_publisherManager) {
            __FD_publisherManager = publisherManager;
        } else {
            __IM.onSet(this, "publisherManager", publisherManager);
        }
    }

    /**
     * Used when the component is built without a manager: all flags stay false, so every method
     * and field is used directly.
     */
    public CXFService() {
        this(null);
    }

    /**
     * _setInstanceManager must run before setWebservicesModules so that the setter already knows
     * whether the map goes to the manager or to the plain field.
     */
    private CXFService(InstanceManager instanceManager) {
        super();

        _setInstanceManager(instanceManager);

        setWebservicesModules(new HashMap<String, IWebservicesModule<WebservicesContainer<CXFWSEndpoint>>>());
    }

    @Override
    protected void doStart() throws ServiceException {
        // Without interception doStartImpl runs directly. With interception the manager gets
        // onEntry before the work and onExit after it. Any Throwable is first reported through
        // onError and then rethrown unchanged, and every intercepted method below follows this
        // pattern.
        if (!__CM_doStart) {
            doStartImpl();
        } else {
            try {
                __IM.onEntry(this, "doStart", new Object[] { });
                doStartImpl();
                __IM.onExit(this, "doStart", null);
            } catch (Throwable e) {
                __IM.onError(this, "doStart", e);
                throw e;
            }
       }
    }

    /**
     * Builds the client bus, then tunes the thread factory of its work queue, installs the CXF
     * provider and only then runs the superclass start, so the superclass start already finds CXF
     * in place.
     */
    private void doStartImpl() throws ServiceException {

        // Set 'org.apache.cxf' and 'org.springframework' log level to ERROR.
        Level oldLogLevelForApacheCXF = org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.apache.cxf", BasicLevel.LEVEL_ERROR);
        // setComponentLogLevel returns the previous level of each logger, and the finally block
        // restores it whether or not bus creation succeeds.
        Level oldLogLevelForSpring = org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.springframework", BasicLevel.LEVEL_ERROR);

        // Capture what is printed on the error stream while the Bus is created
        PrintStream previousErrorStream = System.err;
        // System.err is process-wide, so while it is redirected, output from any other thread also
        // ends up in this buffer and is logged below instead of printed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream tempStream = new PrintStream(baos);
        System.setErr(tempStream);


        try {
            // BusFactory.getDefaultBus creates the default Bus when none exists, which is why the
            // captured error stream and quiet log levels are set around this call.
            this.setClientBus(BusFactory.getDefaultBus());
        } finally {

			// Restore the previous stream
			System.setErr(previousErrorStream);
			// The captured text is triaged. Output containing "java.net.UnknownHostException" is
			// logged only at debug level, any other non-empty output is logged as an error, and an
			// empty buffer logs nothing. For example, a stack trace for an unreachable schema host
			// goes to debug, while a parse failure goes to error.
			String errorMessage = baos.toString();
			if (errorMessage != null && errorMessage.contains("java.net.UnknownHostException") ) {
			    logger.debug("Error while initializing the Bus : ''{0}'' ", errorMessage);
			} else {
			    if (!"".equals(errorMessage)) {
			        logger.error("Error while initializing the Bus : ''{0}'' ", errorMessage);
			    }
			}
            // Set previous log level after CXF Bus configuration
            org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.apache.cxf", oldLogLevelForApacheCXF);
            // Restoring here, after System.err is reset, means later CXF and Spring messages come
            // out at their usual levels again.
            org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.springframework", oldLogLevelForSpring);
        }

        // Fetches the work-queue manager registered on the client bus, whose automatic queue runs
        // work on pooled threads.
        WorkQueueManager wqm = getClientBus().getExtension(WorkQueueManager.class);
        AutomaticWorkQueue awq = wqm.getAutomaticWorkQueue();

        // The thread factory is only replaced when the automatic queue is a ThreadPoolExecutor.
        // Any other queue type is left unchanged.
        if (awq instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor workQueue = (ThreadPoolExecutor) awq;
            // The original factory is kept and delegated to, so thread naming and other settings
            // it applies still hold.
            final ThreadFactory originalTF = workQueue.getThreadFactory();
            ThreadFactory decoratingTF = new ThreadFactory() {
                public Thread newThread(final Runnable runnable) {
                    // Work queue threads use the CXF classloader as context classloader
                    Thread thread = originalTF.newThread(runnable);
                    // Each new pool thread gets the class loader that loaded Bus as its context
                    // class loader. Lookups through the context loader on those threads then see
                    // the CXF classes rather than whatever loader the creating thread had.
                    thread.setContextClassLoader(Bus.class.getClassLoader());
                    return thread;
                }
            };

            // Only threads the pool creates after this point use the decorated factory. Threads
            // already in the pool keep their context loader.
            workQueue.setThreadFactory(decoratingTF);
        }

        // Use the CXF JAX-WS provider
        System.setProperty("javax.xml.ws.spi.Provider", ProviderImpl.class.getName());

        // call superclass
        super.doStart();

        // Log the CXF version
        logger.info("{0} started", Version.getCompleteVersionString());
    }

    @Override
    protected void doStop() throws ServiceException {
        // Same interception pattern as doStart, around doStopImpl.
        if (!__CM_doStop) {
            doStopImpl();
        } else {
            try {
                __IM.onEntry(this, "doStop", new Object[] { });
                doStopImpl();
                __IM.onExit(this, "doStop", null);
            } catch (Throwable e) {
                __IM.onError(this, "doStop", e);
                throw e;
            }
       }
    }

    /**
     * Reverses doStartImpl. It shuts the bus down with logging muted, clears the bus references,
     * restores the log levels and then runs the superclass stop.
     */
    private void doStopImpl() throws ServiceException {

        // Set 'org.apache.cxf' and 'org.springframework' log level to ERROR
        // See comment on doStart() method.
        Level oldLogLevelForApacheCXF = org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.apache.cxf", BasicLevel.LEVEL_ERROR);
        // These are the levels in force before stop. They are put back once the bus shutdown is
        // done.
        Level oldLogLevelForSpring = org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.springframework", BasicLevel.LEVEL_ERROR);

        // shutdown Bus
        getClientBus().shutdown(true);
        // Clearing both the field and the factory default means a later doStart asks getDefaultBus
        // for a fresh Bus instead of getting the one just shut down.
        setClientBus(null);
        BusFactory.setDefaultBus(null);

        // Set previous log level after CXF Bus shutdown
        org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.apache.cxf", oldLogLevelForApacheCXF);
        // Logging returns to its previous levels before the superclass stop runs, so messages from
        // that stop are not muted.
        org.ow2.jonas.lib.util.Log.setComponentLogLevel("org.springframework", oldLogLevelForSpring);

        // call superclass
        super.doStop();

        // Reached only if shutdown and the superclass stop threw nothing.
        logger.info("CXF service stopped");
    }

    /**
     * Builds a Reference based on the given ResourceRef information.
     *
     * @param serviceRef
     *            the unbinded WebServiceRef
     * @return the constructed Reference to be bound to JNDI
     * @throws NamingException
     *             if the Reference building fails
     */

    public Reference createNamingReference(final IJaxwsWebServiceRef serviceRef) throws NamingException {
        // The key string is the method name joined by "$" to each parameter type, with dots turned
        // into underscores. It must match the string tested in _setInstanceManager for
        // interception to switch on.
        if (!__CM_createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef) {
            return createNamingReferenceImpl(serviceRef);
        } else {
            try {
                __IM.onEntry(this, "createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef", new Object[] { serviceRef });
                Reference result = createNamingReferenceImpl(serviceRef);
                __IM.onExit(this, "createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef", result);
                return result;
            } catch (Throwable e) {
                __IM.onError(this, "createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef", e);
                throw e;
            }
       }
    }

    /**
     * A new JAXWSWebServiceRefBuilder is made per call. Its build result is the Reference that is
     * bound in JNDI, and any NamingException it throws passes straight to the caller.
     */
    private Reference createNamingReferenceImpl(final IJaxwsWebServiceRef serviceRef) throws NamingException {
        WebServiceRefBuilder builder = new JAXWSWebServiceRefBuilder();
        return builder.build(serviceRef);

    }

    /**
     * Creates a new endpoint for a POJO deployment.
     *
     * @param metadata
     *            IWarClassMetadata of the endpoint
     * @param loader
     *            ClassLoader of the associated Web archive
     * @param servletContext
     *            the ServletContext of the associated Web archive
     * @return WSEndpoint the endpoint created for this deployment
     * @throws WSException
     *             if the deployment fails
     */
    public IWebServiceEndpoint createPOJOWebServiceEndpoint(final IWarClassMetadata metadata, final ClassLoader loader,
            final ServletContext servletContext) throws WSException {
        // Same interception pattern, keyed by the method name plus its three parameter types.
        if (!__CM_createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext) {
            return createPOJOWebServiceEndpointImpl(metadata, loader, servletContext);
        } else {
            try {
                __IM.onEntry(this, "createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext", new Object[] { metadata, loader, servletContext });
                IWebServiceEndpoint result = createPOJOWebServiceEndpointImpl(metadata, loader, servletContext);
                __IM.onExit(this, "createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext", result);
                return result;
            } catch (Throwable e) {
                __IM.onError(this, "createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext", e);
                throw e;
            }
       }
    }

    /**
     * Finds or creates the module for the archive, loads the service class, finds or creates the
     * container for its WSDL location, and builds a CXF endpoint on that container's bus. The
     * endpoint is registered with the container but not started.
     */
    private IWebServiceEndpoint createPOJOWebServiceEndpointImpl(final IWarClassMetadata metadata, final ClassLoader loader,
            final ServletContext servletContext) throws WSException {

        // Every endpoint of one web archive resolves to the same key, so they all land in one
        // module.
        String uniqueName = findUniqueContextName(servletContext);
        // The first endpoint of an archive creates its module and stores it. Later endpoints of
        // the same archive reuse it.
        IWebservicesModule<WebservicesContainer<CXFWSEndpoint>> module = (IWebservicesModule<WebservicesContainer<CXFWSEndpoint>>) getWebservicesModules().get(uniqueName);
        if (module == null) {
            module = new JAXWSWebservicesModule<WebservicesContainer<CXFWSEndpoint>>(uniqueName);
            getWebservicesModules().put(uniqueName, module);
        }

        // The class name may come with '/' separators. For example "org/example/Hello" becomes
        // "org.example.Hello" before it is loaded.
        String classname = metadata.getJClass().getName();

        // Name with dots
        classname = classname.replace('/', '.');

        Class<?> klass = null;
        try {
            // Loads the class through the archive's own class loader, so classes packaged in the
            // web archive can be found.
            klass = loader.loadClass(classname);
        } catch (ClassNotFoundException cnfe) {
            // A class that cannot be loaded stops the deployment of this endpoint with a
            // WSException. By this point the module for the archive may already be stored in the
            // map.
            throw new WSException("Impossible to load the WebService class", cnfe);
        }

        IWebServiceMarker marker = metadata.getWebServiceMarker();

        // Create the ImplementorInfo class from the metadata class
        JOnASJaxWsImplementorInfo jaxWsImplementorInfo = new JOnASJaxWsImplementorInfo(klass ,marker);

        // Endpoints that declare the same WSDL location share one container and therefore one Bus.
        WebservicesContainer<CXFWSEndpoint> container = module.findContainer(jaxWsImplementorInfo.getWsdlLocation());
        if (container == null) {
            container = new WebservicesContainer<CXFWSEndpoint>(jaxWsImplementorInfo.getWsdlLocation());
            module.addContainer(container);

            // Add the locator for the container Bus (to access WSDL)
            ResourceManager resMgr = container.getBus().getExtension(ResourceManager.class);
            // Added only when the container is first created, so a container's bus resolves
            // resources, such as WSDL files, through the servlet context of the archive that
            // created it.
            ServletContextResourceResolver servletResolver = new ServletContextResourceResolver(servletContext);

            resMgr.addResourceResolver(servletResolver);
        }

        // The endpoint is built on the container's bus, not on the client bus from doStart.
        EndpointImpl ep = createEndpointImpl(container.getBus(), klass, jaxWsImplementorInfo, marker);
        // For the URL pattern, a service name such as "HelloService" gives "/HelloService". An
        // empty local part falls back to the simple class name plus "Service", so class Hello also
        // gives "/HelloService".
        String serviceName = jaxWsImplementorInfo.getServiceName().getLocalPart();
        String pattern = null;
        if (!"".equals(serviceName)) {
            pattern = "/" +  serviceName ;
        } else {
            pattern = "/" +  klass.getSimpleName() + "Service";
        }

        // The port metadata carries only the URL pattern computed above.
        PortMetaData pmd = new PortMetaData();
        pmd.setUrlPattern(pattern);
        logger.debug("PortMetaData [pattern:{0}]", pmd.getUrlPattern());

        // Create the CXF WS Endpoint
        CXFWSEndpoint endpoint = new CXFWSEndpoint(ep, IWebServiceEndpoint.EndpointType.POJO, pmd, container);
        // Add the endpoint but does not start it
        container.addEndpoint(endpoint);
        // The endpoint starts later, when finalizePOJODeployment starts the module.
        return endpoint;
    }

    private String findUniqueContextName(final ServletContext servletContext) {
        // Same interception pattern, around the context-name lookup.
        if (!__CM_findUniqueContextName$javax_servlet_ServletContext) {
            return findUniqueContextNameImpl(servletContext);
        } else {
            try {
                __IM.onEntry(this, "findUniqueContextName$javax_servlet_ServletContext", new Object[] { servletContext });
                String result = findUniqueContextNameImpl(servletContext);
                __IM.onExit(this, "findUniqueContextName$javax_servlet_ServletContext", result);
                return result;
            } catch (Throwable e) {
                __IM.onError(this, "findUniqueContextName$javax_servlet_ServletContext", e);
                throw e;
            }
       }
    }

    /**
     * Two servlet contexts whose root maps to the same real path share one module. If getRealPath
     * returns null, null itself becomes the map key, which HashMap accepts.
     */
    private String findUniqueContextNameImpl(final ServletContext servletContext) {
        // The real path of the context root is used as the context name
        return servletContext.getRealPath("/");
    }

    private EndpointImpl createEndpointImpl(final Bus bus, final Class<?> c, final JOnASJaxWsImplementorInfo jaxWsImplementorInfo,
            final IWebServiceMarker marker) throws WSException {
        // Same interception pattern, keyed by the four parameter types.
        if (!__CM_createEndpointImpl$org_apache_cxf_Bus$java_lang_Class$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo$org_ow2_util_ee_metadata_ws_api_struct_IWebServiceMarker) {
            return createEndpointImplImpl(bus, c, jaxWsImplementorInfo, marker);
        } else {
            try {
                __IM.onEntry(this, "createEndpointImpl$org_apache_cxf_Bus$java_lang_Class$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo$org_ow2_util_ee_metadata_ws_api_struct_IWebServiceMarker", new Object[] { bus, c, jaxWsImplementorInfo, marker });
                EndpointImpl result = createEndpointImplImpl(bus, c, jaxWsImplementorInfo, marker);
                __IM.onExit(this, "createEndpointImpl$org_apache_cxf_Bus$java_lang_Class$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo$org_ow2_util_ee_metadata_ws_api_struct_IWebServiceMarker", result);
                return result;
            } catch (Throwable e) {
                __IM.onError(this, "createEndpointImpl$org_apache_cxf_Bus$java_lang_Class$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo$org_ow2_util_ee_metadata_ws_api_struct_IWebServiceMarker", e);
                throw e;
            }
       }
    }

    /**
     * Builds the service model, creates the implementor, attaches descriptor handler chains,
     * injects WebServiceContext and wraps everything in an EndpointImpl. The implementor must
     * exist before injection and before the EndpointImpl is constructed.
     */
    private EndpointImpl createEndpointImplImpl(final Bus bus, final Class<?> klass, final JOnASJaxWsImplementorInfo info,
        final IWebServiceMarker serviceMarker) throws WSException {

        // The service factory reads its service description from the implementor info and is bound
        // to the container's bus.
        JaxWsServiceFactoryBean jaxWsServiceFactoryBean = new JaxWsServiceFactoryBean(info);
        jaxWsServiceFactoryBean.setBus(bus);

        // Enable MTOM
        checkEnableMtom(jaxWsServiceFactoryBean, info);

        // The caller's context class loader is saved so it can be put back in the finally block.
        ClassLoader parentClassLoader = klass.getClassLoader();
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

        Object implementor = null;
        try {
            // While the service model is built and the class is instantiated, the context loader
            // is the service class's own loader, so code that resolves classes through the context
            // loader sees the archive's classes. It is restored even when an exception is thrown.
            Thread.currentThread().setContextClassLoader(parentClassLoader);

            // create() runs before newInstance, so an error in the service model stops deployment
            // before any implementor instance exists.
            jaxWsServiceFactoryBean.create();
            // Class.newInstance needs an accessible no-argument constructor. Access and
            // instantiation failures become WSException, and anything the constructor itself
            // throws propagates as is.
            implementor = klass.newInstance();
        } catch (IllegalAccessException e) {
            throw new WSException("Cannot access '" + klass.getName() + "'", e);
        } catch (InstantiationException e) {
            throw new WSException("Cannot instantiate '" + klass.getName() + "'", e);
        } finally {
            // Restoring the loader here keeps the deploying thread's context loader as it was.
            Thread.currentThread().setContextClassLoader(contextClassLoader);
        }

        // Create the jaxWs factory
        JOnASJaxWsServerFactoryBean factoryBean = new JOnASJaxWsServerFactoryBean(jaxWsServiceFactoryBean);

        // Set CXF handlers building
        IHandlerChains handlerChains = serviceMarker.getHandlerChains();
        // Handler chains are configured only when the marker carries descriptor handler chains.
        // Otherwise the server factory keeps its own default.
        if (handlerChains != null) {
            factoryBean.setHandlerChainBuilder(new DescriptorHandlerChainBuilder(handlerChains));
        }

        // Injection of resources in the implementor
        injectImplementorResources(implementor);

        // Create an Endpoint on the implementor
        EndpointImpl endpoint = new EndpointImpl(bus, implementor, factoryBean);

        // Add service factory
        endpoint.setServiceFactory(jaxWsServiceFactoryBean);

        // Add properties
        Map<String, Object> properties = new HashMap<String, Object>();

        // Endpoint.WSDL_SERVICE and WSDL_PORT take QNames that pick the service and port inside
        // the WSDL. Each is added only when the info supplies it.
        if (info.getServiceName() != null) {
            properties.put(Endpoint.WSDL_SERVICE, info.getServiceName());
        }
        if (info.getEndpointName() != null) {
            properties.put(Endpoint.WSDL_PORT, info.getEndpointName());
        }

        // This map replaces the endpoint's property set as a whole.
        endpoint.setProperties(properties);
        // The endpoint is returned unpublished. The caller wraps it in a CXFWSEndpoint and adds it
        // to its container.
        return endpoint;
    }

    private void injectImplementorResources(final Object o) throws WSException {

        // Same interception pattern, around resource injection into the implementor.
        if (!__CM_injectImplementorResources$java_lang_Object) {
            injectImplementorResourcesImpl(o);
        } else {
            try {
                __IM.onEntry(this, "injectImplementorResources$java_lang_Object", new Object[] { o });
                injectImplementorResourcesImpl(o);
                __IM.onExit(this, "injectImplementorResources$java_lang_Object", null);
            } catch (Throwable e) {
                __IM.onError(this, "injectImplementorResources$java_lang_Object", e);
                throw e;
            }
       }
    }

    /**
     * A fresh annotation processor is built for each instance. The handler added here deals with
     * WebServiceContext injection.
     */
    private void injectImplementorResourcesImpl(final Object o) throws WSException {
        IAnnotationProcessor processor = new DefaultAnnotationProcessor();

        // Add handler of WebServiceContext injection
        processor.addAnnotationHandler(new WebServiceContextInjectionHandler());

        try {
            processor.process(o);
        } catch (ProcessorException e) {
            // A processor failure is rethrown as WSException, which aborts endpoint creation.
            throw new WSException("Cannot inject instance " + o, e);
        }
    }

    /**
     * Checks the MTOM enablement and the binding type of the implementor once the CXF JaxwsServiceFactoryBean object
     * is created.
     *
     * @param factoryBean the factory object
     * @param info the implementor info.
     */
    protected void checkEnableMtom(final JaxWsServiceFactoryBean factoryBean, final JOnASJaxWsImplementorInfo info) {
        // Same interception pattern, around the MTOM check.
        if (!__CM_checkEnableMtom$org_apache_cxf_jaxws_support_JaxWsServiceFactoryBean$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo) {
            checkEnableMtomImpl(factoryBean, info);
        } else {
            try {
                __IM.onEntry(this, "checkEnableMtom$org_apache_cxf_jaxws_support_JaxWsServiceFactoryBean$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo", new Object[] { factoryBean, info });
                checkEnableMtomImpl(factoryBean, info);
                __IM.onExit(this, "checkEnableMtom$org_apache_cxf_jaxws_support_JaxWsServiceFactoryBean$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo", null);
            } catch (Throwable e) {
                __IM.onError(this, "checkEnableMtom$org_apache_cxf_jaxws_support_JaxWsServiceFactoryBean$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo", e);
                throw e;
            }
       }
    }

    private void checkEnableMtomImpl(final JaxWsServiceFactoryBean jaxWsServiceFactoryBean,
            final JOnASJaxWsImplementorInfo info) {
        // A null info means there is nothing to check.
        if (info == null) {
            return;
        }

        if (info.isMTOMEnabled()) {
            String protocolBinding = info.getBindingType();
            if (protocolBinding != null
                    && !SOAPBinding.SOAP11HTTP_BINDING.equals(protocolBinding)) {
                if (SOAPBinding.SOAP12HTTP_BINDING.equals(protocolBinding)) {
                    // SOAP 1.2
                }
            }
        }

    }

    private void publishWSDL(final WebservicesContainer container) {
        // Same interception pattern, around WSDL publishing.
        if (!__CM_publishWSDL$org_ow2_jonas_ws_cxf_jaxws_WebservicesContainer) {
            publishWSDLImpl(container);
        } else {
            try {
                __IM.onEntry(this, "publishWSDL$org_ow2_jonas_ws_cxf_jaxws_WebservicesContainer", new Object[] { container });
                publishWSDLImpl(container);
                __IM.onExit(this, "publishWSDL$org_ow2_jonas_ws_cxf_jaxws_WebservicesContainer", null);
            } catch (Throwable e) {
                __IM.onError(this, "publishWSDL$org_ow2_jonas_ws_cxf_jaxws_WebservicesContainer", e);
                throw e;
            }
       }
    }

    /**
     * Publishing failures are only logged, so in finalizePOJODeployment one failing container does
     * not keep the others from being published.
     */
    private void publishWSDLImpl(final WebservicesContainer container) {
        try {
            getPublisherManager().publish(container.getPublishableDefinitions());
        } catch (WSDLPublisherException wpe) {
            // The exception is passed as the last argument, after the container name that fills
            // {0}.
            logger.error("Unable to publish WSDL for the container ''{0}''", container.getName(), wpe);
        }
    }

    public void finalizePOJODeployment(final ServletContext servletContext) {
        // Same interception pattern, around finalizing a deployment.
        if (!__CM_finalizePOJODeployment$javax_servlet_ServletContext) {
            finalizePOJODeploymentImpl(servletContext);
        } else {
            try {
                __IM.onEntry(this, "finalizePOJODeployment$javax_servlet_ServletContext", new Object[] { servletContext });
                finalizePOJODeploymentImpl(servletContext);
                __IM.onExit(this, "finalizePOJODeployment$javax_servlet_ServletContext", null);
            } catch (Throwable e) {
                __IM.onError(this, "finalizePOJODeployment$javax_servlet_ServletContext", e);
                throw e;
            }
       }
    }

    /**
     * Called after all endpoints of an archive are created. If no endpoint was created for this
     * context, nothing happens.
     */
    private void finalizePOJODeploymentImpl(final ServletContext servletContext) {
        String uniqueName = findUniqueContextName(servletContext);
        IWebservicesModule<WebservicesContainer<CXFWSEndpoint>> module = (IWebservicesModule<WebservicesContainer<CXFWSEndpoint>>) getWebservicesModules().get(uniqueName);
        if (module != null) {
            // Start the Module name = unique name of the WAR archive containing POJOs
            // and publish the WSDL of each container
            module.start();
            // Publishes each container of the module in turn, with failures logged per container.
            for (WebservicesContainer<CXFWSEndpoint> container : module.getContainers()) {
                publishWSDL(container);
            }
        }
    }

    public void undeployPOJOEndpoints(final ServletContext servletContext) {
        // Same interception pattern, around undeployment.
        if (!__CM_undeployPOJOEndpoints$javax_servlet_ServletContext) {
            undeployPOJOEndpointsImpl(servletContext);
        } else {
            try {
                __IM.onEntry(this, "undeployPOJOEndpoints$javax_servlet_ServletContext", new Object[] { servletContext });
                undeployPOJOEndpointsImpl(servletContext);
                __IM.onExit(this, "undeployPOJOEndpoints$javax_servlet_ServletContext", null);
            } catch (Throwable e) {
                __IM.onError(this, "undeployPOJOEndpoints$javax_servlet_ServletContext", e);
                throw e;
            }
       }
    }

    /**
     * If no module is stored for this context, nothing happens.
     */
    private void undeployPOJOEndpointsImpl(final ServletContext servletContext) {
        String uniqueName = findUniqueContextName(servletContext);
        IWebservicesModule<WebservicesContainer<CXFWSEndpoint>> module = (IWebservicesModule<WebservicesContainer<CXFWSEndpoint>>) getWebservicesModules().get(uniqueName);
        if (module != null) {
            // Stop the Module name = unique name of the WAR archive containing POJOs
            module.stop();
            // Removing the entry after stop means a later deployment at the same real path builds
            // a new module.
            getWebservicesModules().remove(uniqueName);
        }
    }

    /**
     * bind the event service.
     *
     * @param eventService the event service to bind.
     */
    public void bindEventService(final IEventService eventService) {
        // Same interception pattern, around binding the event service.
        if (!__CM_bindEventService$org_ow2_util_event_api_IEventService) {
            bindEventServiceImpl(eventService);
        } else {
            try {
                __IM.onEntry(this, "bindEventService$org_ow2_util_event_api_IEventService", new Object[] { eventService });
                bindEventServiceImpl(eventService);
                __IM.onExit(this, "bindEventService$org_ow2_util_event_api_IEventService", null);
            } catch (Throwable e) {
                __IM.onError(this, "bindEventService$org_ow2_util_event_api_IEventService", e);
                throw e;
            }
       }
    }

    /**
     * Stores the service, creates a new listener and registers it on the
     * "/easybeans/container/factory/context" topic. The listener field is set before getListener
     * reads it back for registration.
     */
    private void bindEventServiceImpl(final IEventService eventService) {
        // Bind the event service.
        setEventService(eventService);
        // Instantiate the web service ref extension listener
        setListener(new WebServiceRefExtensionListener());
        // Register this listener on EasyBeans context factory
        eventService.registerListener(getListener(), "/easybeans/container/factory/context");
    }

    public void unbindEventService(final IEventService eventService) {
        // Same interception pattern, around unbinding the event service.
        if (!__CM_unbindEventService$org_ow2_util_event_api_IEventService) {
            unbindEventServiceImpl(eventService);
        } else {
            try {
                __IM.onEntry(this, "unbindEventService$org_ow2_util_event_api_IEventService", new Object[] { eventService });
                unbindEventServiceImpl(eventService);
                __IM.onExit(this, "unbindEventService$org_ow2_util_event_api_IEventService", null);
            } catch (Throwable e) {
                __IM.onError(this, "unbindEventService$org_ow2_util_event_api_IEventService", e);
                throw e;
            }
       }
    }

    /**
     * Unregisters through the stored event service rather than the parameter, so it must run while
     * that field is still set and before it is nulled.
     */
    private void unbindEventServiceImpl(final IEventService eventService) {
        // Unregister the web service ref listener
        getEventService().unregisterListener(getListener());
        // Unbind the event service
        setEventService(null);
    }

    public void setWSDLPublisherManager(final WSDLPublisherManager wsdlPublisherManager) {
        // Same interception pattern, around setting the WSDL publisher manager.
        if (!__CM_setWSDLPublisherManager$org_ow2_jonas_ws_publish_WSDLPublisherManager) {
            setWSDLPublisherManagerImpl(wsdlPublisherManager);
        } else {
            try {
                __IM.onEntry(this, "setWSDLPublisherManager$org_ow2_jonas_ws_publish_WSDLPublisherManager", new Object[] { wsdlPublisherManager });
                setWSDLPublisherManagerImpl(wsdlPublisherManager);
                __IM.onExit(this, "setWSDLPublisherManager$org_ow2_jonas_ws_publish_WSDLPublisherManager", null);
            } catch (Throwable e) {
                __IM.onError(this, "setWSDLPublisherManager$org_ow2_jonas_ws_publish_WSDLPublisherManager", e);
                throw e;
            }
       }
    }

    /**
     * Stores the manager that publishWSDLImpl uses when a deployment is finalized.
     */
    private void setWSDLPublisherManagerImpl(final WSDLPublisherManager wsdlPublisherManager) {
        setPublisherManager(wsdlPublisherManager);
    }

    /**
     * Method interception flags. Each is set by _setInstanceManager when the manager registered
     * the matching key, and when false the public method calls its Impl method directly.
     */
    private boolean __CM_doStart;

    private boolean __CM_doStop;

    /**
     * Flag names repeat the key format: the method name plus "$" and each parameter type with dots
     * replaced by underscores.
     */
    private boolean __CM_createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef;

    private boolean __CM_createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext;

    private boolean __CM_findUniqueContextName$javax_servlet_ServletContext;

    private boolean __CM_createEndpointImpl$org_apache_cxf_Bus$java_lang_Class$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo$org_ow2_util_ee_metadata_ws_api_struct_IWebServiceMarker;

    private boolean __CM_injectImplementorResources$java_lang_Object;

    private boolean __CM_checkEnableMtom$org_apache_cxf_jaxws_support_JaxWsServiceFactoryBean$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo;

    private boolean __CM_publishWSDL$org_ow2_jonas_ws_cxf_jaxws_WebservicesContainer;

    private boolean __CM_finalizePOJODeployment$javax_servlet_ServletContext;

    private boolean __CM_undeployPOJOEndpoints$javax_servlet_ServletContext;

    private boolean __CM_bindEventService$org_ow2_util_event_api_IEventService;

    private boolean __CM_unbindEventService$org_ow2_util_event_api_IEventService;

    private boolean __CM_setWSDLPublisherManager$org_ow2_jonas_ws_publish_WSDLPublisherManager;

    /**
     * With a null manager it returns early and leaves every flag false. Otherwise it stores the
     * manager and turns on each field flag whose name is in the registered fields, and each method
     * flag whose key is in the registered methods.
     */
    private void _setInstanceManager(final InstanceManager __IM) {

        if (__IM == null) {
            return;
        }
        this.__IM = __IM;
        // A null set of registered fields leaves all field flags false.
        java.util.Set registredFields = this.__IM.getRegistredFields();

        if (registredFields != null) {
            if (registredFields.contains("clientBus")) {
                __CM_clientBus = true;
            }
            if (registredFields.contains("webservicesModules")) {
                __CM_webservicesModules = true;
            }
            if (registredFields.contains("eventService")) {
                __CM_eventService = true;
            }
            if (registredFields.contains("publisherManager")) {
                __CM_publisherManager = true;
            }
            if (registredFields.contains("listener")) {
                __CM_listener = true;
            }

        }
        // A null set of registered methods leaves all method flags false, so every method runs
        // without interception.
        java.util.Set registredMethods = this.__IM.getRegistredMethods();

        if (registredMethods != null) {
            if (registredMethods.contains("doStart")) {
                __CM_doStart = true;
            }
            if (registredMethods.contains("doStop")) {
                __CM_doStop = true;
            }
            if (registredMethods.contains("createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef")) {
                __CM_createNamingReference$org_ow2_util_ee_metadata_common_api_struct_IJaxwsWebServiceRef = true;
            }
            if (registredMethods.contains("createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext")) {
                __CM_createPOJOWebServiceEndpoint$org_ow2_util_ee_metadata_war_api_IWarClassMetadata$java_lang_ClassLoader$javax_servlet_ServletContext = true;
            }
            if (registredMethods.contains("findUniqueContextName$javax_servlet_ServletContext")) {
                __CM_findUniqueContextName$javax_servlet_ServletContext = true;
            }
            if (registredMethods.contains("createEndpointImpl$org_apache_cxf_Bus$java_lang_Class$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo$org_ow2_util_ee_metadata_ws_api_struct_IWebServiceMarker")) {
                __CM_createEndpointImpl$org_apache_cxf_Bus$java_lang_Class$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo$org_ow2_util_ee_metadata_ws_api_struct_IWebServiceMarker = true;
            }
            if (registredMethods.contains("injectImplementorResources$java_lang_Object")) {
                __CM_injectImplementorResources$java_lang_Object = true;
            }
            if (registredMethods.contains("checkEnableMtom$org_apache_cxf_jaxws_support_JaxWsServiceFactoryBean$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo")) {
                __CM_checkEnableMtom$org_apache_cxf_jaxws_support_JaxWsServiceFactoryBean$org_ow2_jonas_ws_cxf_JOnASJaxWsImplementorInfo = true;
            }
            if (registredMethods.contains("publishWSDL$org_ow2_jonas_ws_cxf_jaxws_WebservicesContainer")) {
                __CM_publishWSDL$org_ow2_jonas_ws_cxf_jaxws_WebservicesContainer = true;
            }
            if (registredMethods.contains("finalizePOJODeployment$javax_servlet_ServletContext")) {
                __CM_finalizePOJODeployment$javax_servlet_ServletContext = true;
            }
            if (registredMethods.contains("undeployPOJOEndpoints$javax_servlet_ServletContext")) {
                __CM_undeployPOJOEndpoints$javax_servlet_ServletContext = true;
            }
            if (registredMethods.contains("bindEventService$org_ow2_util_event_api_IEventService")) {
                __CM_bindEventService$org_ow2_util_event_api_IEventService = true;
            }
            if (registredMethods.contains("unbindEventService$org_ow2_util_event_api_IEventService")) {
                __CM_unbindEventService$org_ow2_util_event_api_IEventService = true;
            }
            if (registredMethods.contains("setWSDLPublisherManager$org_ow2_jonas_ws_publish_WSDLPublisherManager")) {
                __CM_setWSDLPublisherManager$org_ow2_jonas_ws_publish_WSDLPublisherManager = true;
            }

        }
    }

    /**
     * Returns the InstanceManager given at construction, which is null for an instance built with
     * the public constructor.
     */
    public ComponentInstance getComponentInstance() {
        return this.__IM;
    }
}
