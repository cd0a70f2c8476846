<%@ page import="telrenor.trustnet.app.TelrenorSession" %>
<% TelrenorSession ss = new TelrenorSession(request); %>
<%= ss.getParameter("account") %>
