/*
 * Tests CXFService end to end. Each POJO class is turned into an endpoint for an archive's servlet
 * context, finalizePOJODeployment then publishes the endpoints of that context and writes their
 * WSDL through FileWSDLPublisherManager, and undeployPOJOEndpoints releases them. Naming
 * references built from the written Hello.wsdl resolve to JAX-WS services and ports, so those
 * tests must finalize first. setUp starts the service and tearDown undeploys and stops it, so
 * every test begins with a started service and an empty archive.
 */
package org.ow2.jonas.ws.cxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.spi.NamingManager;
import javax.servlet.ServletContext;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.jaxws.context.WebServiceContextImpl;
import org.apache.cxf.jaxws.spi.ProviderImpl;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.apache.cxf.transport.servlet.ServletDestination;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.jonas.stubs.EventService;
import org.ow2.jonas.stubs.FileWSDLPublisherManager;
import org.ow2.jonas.stubs.HandlerChains;
import org.ow2.jonas.stubs.JaxwsWebServiceRef;
import org.ow2.jonas.stubs.NamingContextEvent;
import org.ow2.jonas.stubs.SimpleServerProperties;
import org.ow2.jonas.stubs.WarClassMetadata;
import org.ow2.jonas.ws.cxf.jaxws.CXFWSEndpoint;
import org.ow2.jonas.ws.jaxws.WSException;
import org.ow2.util.ee.metadata.common.api.struct.IJaxwsWebServiceRef;

public class CXFServiceTest {

    /**
     * serviceName "Hello" gives the address /Hello and the file Hello.wsdl; the tests read the
     * private context field directly to check injection.
     */
    @WebService(serviceName = "Hello")
    public static class Greeter {
        @Resource
        private WebServiceContext context;

        public String greet(final String name) {
            return "Hello " + name;
        }
    }

    /**
     * With no serviceName, JAX-WS defaults to the class name plus "Service", so the address and
     * WSDL file are EchoService.
     */
    @WebService
    public static class Echo {
        public String echo(final String text) {
            return text;
        }
    }

    /**
     * Service endpoint interface whose name and namespace match Greeter's port type, so a port
     * proxy can be made from Hello.wsdl.
     */
    @WebService(name = "Greeter", targetNamespace = NAMESPACE)
    public interface GreeterPort {
        String greet(String name);
    }

    /**
     * Counts every SOAP message it sees. One call passes it twice, once for the request and once
     * for the response, which is why the handler test expects 2.
     */
    public static class CountingHandler implements SOAPHandler<SOAPMessageContext> {
        private int messages;

        public boolean handleMessage(final SOAPMessageContext context) {
            messages++;
            return true;
        }

        public boolean handleFault(final SOAPMessageContext context) {
            return true;
        }

        public Set<QName> getHeaders() {
            return null;
        }

        public void close(final MessageContext context) {
        }
    }

    private static final String NAMESPACE = "http://cxf.ws.jonas.ow2.org/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CXFService service = new CXFService();

    private final ClassLoader loader = getClass().getClassLoader();

    private ServletContext servletContext;

    private File wsdlDir;

    @Before
    public void setUp() throws Exception {
        // Never started; it only supplies a ServletContext over a temporary archive folder, which
        // the service uses as the key of the deployed module.
        ServletContextHandler archive = new ServletContextHandler();
        archive.setResourceBase(folder.newFolder("archive").getPath());
        servletContext = archive.getServletContext();
        // Not created here; the publisher creates it on its first publish.
        wsdlDir = new File(folder.getRoot(), "wsdl");
        service.setServerProperties(new SimpleServerProperties("test"));
        service.setWSDLPublisherManager(new FileWSDLPublisherManager(wsdlDir));
        service.start();
    }

    @After
    public void tearDown() {
        // Undeploys before stopping, so the endpoints of one test do not stay published into the
        // next.
        service.undeployPOJOEndpoints(servletContext);
        service.stop();
    }

    private EndpointImpl deploy(final WarClassMetadata metadata) throws WSException {
        // The cast reaches the CXF EndpointImpl, on which the tests check the bus, address,
        // implementor and handlers.
        return ((CXFWSEndpoint) service.createPOJOWebServiceEndpoint(metadata, loader, servletContext)).getEndpointImpl();
    }

    private EndpointImpl deploy(final Class<?> klass) throws WSException {
        return deploy(new WarClassMetadata(klass.getName(), loader));
    }

    private IJaxwsWebServiceRef helloRef(final String name) {
        return helloRef(name, Service.class);
    }

    /**
     * The reference points at the Hello.wsdl the publisher wrote, so it only resolves after
     * finalizePOJODeployment; type is either Service or the GreeterPort interface.
     */
    private IJaxwsWebServiceRef helloRef(final String name, final Class<?> type) {
        return new JaxwsWebServiceRef(name, type.getName(), Service.class.getName(),
                new File(wsdlDir, "Hello.wsdl").toURI().toString(), new QName(NAMESPACE, "Hello"));
    }

    @Test
    public void startMakesTheDefaultClientBusAndStopShutsItDown() throws Exception {
        // Stops the service started by setUp so the logger level can be set before a fresh start.
        service.stop();
        Logger cxfLogger = Logger.getLogger("org.apache.cxf");
        cxfLogger.setLevel(Level.WARNING);
        service.start();
        Bus bus = service.getClientBus();
        assertSame(bus, BusFactory.getDefaultBus(false));
        assertEquals(ProviderImpl.class.getName(), System.getProperty("javax.xml.ws.spi.Provider"));
        // start() is expected to leave a level set beforehand unchanged.
        assertEquals(Level.WARNING, cxfLogger.getLevel());
        service.stop();
        // Resets the CXF logger so the WARNING level does not carry into later tests.
        cxfLogger.setLevel(null);
        assertEquals(Bus.BusState.SHUTDOWN, bus.getState());
        // After stop the client bus is shut down and no default bus is left, so the next start
        // makes a new one.
        assertNull(BusFactory.getDefaultBus(false));
        service.start();
        assertNotSame(bus, service.getClientBus());
    }

    @Test
    public void finalizePublishesEachEndpointOnItsContainerBusAndItsWsdl() throws Exception {
        EndpointImpl hello = deploy(Greeter.class);
        EndpointImpl echo = deploy(Echo.class);
        // Creating an endpoint does not publish it; only finalize does.
        assertFalse(hello.isPublished());
        service.finalizePOJODeployment(servletContext);
        for (EndpointImpl endpoint : Arrays.asList(hello, echo)) {
            assertTrue(endpoint.getServer().getDestination() instanceof ServletDestination);
            assertSame(hello.getBus(), endpoint.getBus());
        }
        // Endpoints of the archive share one container bus, separate from the client bus.
        assertNotSame(service.getClientBus(), hello.getBus());
        assertEquals("/Hello", hello.getServer().getEndpoint().getEndpointInfo().getAddress());
        assertEquals("/EchoService", echo.getServer().getEndpoint().getEndpointInfo().getAddress());
        for (String name : Arrays.asList("Hello", "EchoService")) {
            String wsdl = new String(Files.readAllBytes(new File(wsdlDir, name + ".wsdl").toPath()), "UTF-8");
            // Each WSDL carries the relative endpoint address, e.g. location="/Hello".
            assertTrue(wsdl, wsdl.contains("location=\"/" + name + "\""));
        }
    }

    @Test
    public void unknownClassIsNotDeployed() {
        try {
            deploy(new WarClassMetadata("org.ow2.jonas.ws.cxf.Missing", loader));
            fail("deployed");
        } catch (WSException e) {
            assertEquals("Impossible to load the WebService class", e.getMessage());
        }
    }

    @Test
    public void publisherFailureLeavesTheEndpointsStarted() throws Exception {
        // Pointing the publisher at a plain file makes createDirectories fail, so publish throws
        // WSDLPublisherException. finalize is still expected to return with the endpoint
        // published.
        service.setWSDLPublisherManager(new FileWSDLPublisherManager(folder.newFile("not-a-directory")));
        EndpointImpl hello = deploy(Greeter.class);
        service.finalizePOJODeployment(servletContext);
        assertTrue(hello.isPublished());
    }

    @Test
    public void webServiceContextIsInjectedInTheServingInstance() throws Exception {
        EndpointImpl hello = deploy(Greeter.class);
        // Injection happens as the endpoint is created, before any finalize.
        assertTrue(((Greeter) hello.getImplementor()).context instanceof WebServiceContextImpl);
    }

    @Test
    public void descriptorHandlersHandleTheCallsOfTheEndpoint() throws Exception {
        WarClassMetadata metadata = new WarClassMetadata(Echo.class.getName(), loader);
        metadata.setHandlerChains(new HandlerChains().addChain(CountingHandler.class.getName()));
        EndpointImpl echo = deploy(metadata);
        service.finalizePOJODeployment(servletContext);
        CXFNonSpringServlet servlet = new CXFNonSpringServlet();
        servlet.setBus(echo.getBus());
        ServletContextHandler web = new ServletContextHandler();
        web.addServlet(new ServletHolder(servlet), "/*");
        // Port 0 lets the OS pick a free loopback port; the CXF servlet serves the endpoint's bus
        // at every path, so /EchoService reaches the endpoint.
        Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        server.setHandler(web);
        server.start();
        try {
            HttpURLConnection call = (HttpURLConnection) server.getURI().resolve("EchoService").toURL().openConnection();
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = call.getOutputStream()) {
                // A SOAP 1.1 request; arg0 is the JAX-WS default name of echo's single parameter.
                out.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><e:echo xmlns:e=\""
                        + NAMESPACE + "\"><arg0>hi there</arg0></e:echo></s:Body></s:Envelope>").getBytes("UTF-8"));
            }
            assertEquals(200, call.getResponseCode());
            try (InputStream in = call.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("hi there"));
            }
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop();
        }
        // The handler instance is taken from the endpoint's binding, which shows the descriptor
        // chain was installed on it.
        assertEquals(2, ((CountingHandler) echo.getBinding().getHandlerChain().get(0)).messages);
    }

    @Test
    public void undeployStopsTheEndpointsAndTheArchiveDeploysAgain() throws Exception {
        EndpointImpl hello = deploy(Greeter.class);
        service.finalizePOJODeployment(servletContext);
        service.undeployPOJOEndpoints(servletContext);
        assertFalse(hello.isPublished());
        // Undeploy also drops the archive's module, so the same servlet context can be deployed
        // and finalized again.
        assertTrue(service.getWebservicesModules().isEmpty());
        EndpointImpl again = deploy(Greeter.class);
        service.finalizePOJODeployment(servletContext);
        assertTrue(again.isPublished());
    }

    @Test
    public void namingReferenceResolvesToTheServiceOfTheWsdl() throws Exception {
        deploy(Greeter.class);
        service.finalizePOJODeployment(servletContext);
        // With no environment, NamingManager resolves the Reference through the object factory the
        // reference names.
        Service hello = (Service) NamingManager.getObjectInstance(service.createNamingReference(helloRef("hello")),
                null, null, null);
        assertEquals(new QName(NAMESPACE, "Hello"), hello.getServiceName());
        // The port name defaults to the class name plus "Port".
        assertEquals(new QName(NAMESPACE, "GreeterPort"), hello.getPorts().next());
        Object port = NamingManager.getObjectInstance(service.createNamingReference(helloRef("port", GreeterPort.class)),
                null, null, null);
        assertTrue(port instanceof GreeterPort);
    }

    @Test
    public void descriptorValuesWinOverTheAnnotation() {
        // Overrides only the descriptor values; the namespace still comes from Greeter's package,
        // as the QNames below show.
        WarClassMetadata descriptor = new WarClassMetadata(Greeter.class.getName(), loader) {
            public String getServiceName() {
                return "Other";
            }

            public String getPortName() {
                return "OtherPort";
            }

            public String getWsdlLocation() {
                return "WEB-INF/wsdl/other.wsdl";
            }
        };
        JOnASJaxWsImplementorInfo info = new JOnASJaxWsImplementorInfo(Greeter.class, descriptor);
        assertEquals(new QName(NAMESPACE, "Other"), info.getServiceName());
        assertEquals(new QName(NAMESPACE, "OtherPort"), info.getEndpointName());
        assertEquals("WEB-INF/wsdl/other.wsdl", info.getWsdlLocation());
        // Without descriptor values the info falls back to the annotation and defaults, and there
        // is no WSDL location.
        info = new JOnASJaxWsImplementorInfo(Greeter.class, new WarClassMetadata(Greeter.class.getName(), loader));
        assertEquals(new QName(NAMESPACE, "Hello"), info.getServiceName());
        assertEquals(new QName(NAMESPACE, "GreeterPort"), info.getEndpointName());
        assertNull(info.getWsdlLocation());
    }

    @Test
    public void boundEventServiceBindsTheBeanRefsUntilUnbound() throws Exception {
        deploy(Greeter.class);
        service.finalizePOJODeployment(servletContext);
        Hashtable<String, String> environment = new Hashtable<String, String>();
        // Jetty's JNDI provides the bean context; the subcontext is named after the temporary
        // folder so each run gets its own.
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
        Context beanContext = new InitialContext(environment).createSubcontext(folder.getRoot().getName());
        EventService eventService = new EventService();
        String topic = "/easybeans/container/factory/context";
        service.bindEventService(eventService);
        // dispatch calls the listeners before returning, so the reference is bound before the
        // lookup.
        eventService.dispatch(topic, new NamingContextEvent(beanContext, Collections.singletonList(helloRef("hello"))));
        assertEquals(new QName(NAMESPACE, "Hello"), ((Service) beanContext.lookup("hello")).getServiceName());
        service.unbindEventService(eventService);
        // With the listener unregistered, nothing handles this event and "later" is never bound.
        eventService.dispatch(topic, new NamingContextEvent(beanContext, Collections.singletonList(helloRef("later"))));
        try {
            beanContext.lookup("later");
            fail("bound after unbind");
        } catch (NameNotFoundException e) {
            // not bound: the listener was unregistered
        }
    }
}
