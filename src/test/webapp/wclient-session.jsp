<%@ page import="telrenor.trustnet.app.WClientSession" %>
<%= new WClientSession(request).getKEYIV() %>
