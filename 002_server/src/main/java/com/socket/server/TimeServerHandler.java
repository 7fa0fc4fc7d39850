/*
 * Handles text messages on a MINA server, where each session needs an 8-character id taken from
 * the text after a message's first slash, and sessions without one are closed. Later messages run
 * commands to quit, list online sessions, broadcast, or send to the session with a matching id,
 * and the sender then gets the current date.
 */
package com.socket.server;

import com.socket.serialutil.SerialExample;

import java.util.Date;
import java.util.Map;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class TimeServerHandler extends IoHandlerAdapter {

    /**
     * Replaced with the acceptor's managed sessions on each command that needs them.
     */
    private Map<Long, IoSession> sessions;
    private SerialExample serialExample;


    /**
     * 数据接收时触发的事件方法
     * @param session  会话句柄
     * @param object  传递过来的数据
     */
    @Override
    public void messageReceived(IoSession session, Object object)  {
        try {
            // "x/12345678" yields id "12345678"; with no slash the exception is ignored and any
            // earlier stored id stays.
            String id_ = object.toString().split("/")[1];
            if(id_.length() == 8){
                session.setAttribute("id_",id_);
            }
        }catch (ArrayIndexOutOfBoundsException e){ }
        //若无身份识别码则关闭连接
        if (session.getAttribute("id_") == null){
            session.close();
            return;
        }
        String str = object.toString();
        if(str.trim().equals("@quit")){
            session.close();
            return;
        }
        if(str.trim().equals("@queryOnline")){
            sessions = MinaTimeServer.ioAcceptor.getManagedSessions();
            for(Map.Entry<Long, IoSession> entry:sessions.entrySet() ){
                System.out.println("key:" + entry.getKey() + "\tvalue:"+entry.getValue().getAttribute("id_" ));
            }
        }else if(str.trim().startsWith("@sendAll?")){
            // Drops the 9-character "@sendAll?" prefix.
            MinaTimeServer.ioAcceptor.broadcast(str.trim().substring(9));
        }else if (str.trim().startsWith("@sendTo?") && str.trim().length() > 16){
            sessions = MinaTimeServer.ioAcceptor.getManagedSessions();
            for(Map.Entry<Long, IoSession> entry:sessions.entrySet() ){
                // In "@sendTo?12345678:hi" the id is "12345678"; index 16 is skipped, so "hi" is
                // sent.
                if(str.trim().substring(8,16).equals(entry.getValue().getAttribute("id_"))){
                    entry.getValue().write(str.trim().substring(17));
                }
            }
        }

        // Runs after every command except quit, so the sender always gets a date reply.
        Date date = new Date();
        session.write(date.toString());
        System.out.println("Message written:" + object);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        cause.printStackTrace();
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
    }
}
